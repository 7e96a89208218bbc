/*
 * Static helpers for command handling and blueprint editing: filtering and padding argument
 * arrays, regex matching, collecting +/- options, locating a player's undo file and rotating a
 * family of stored blocks. The methods share no state; each works only on its arguments.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.blueprint.NanoMemmory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class in {

	// Returns the +/- prefixed entries when command is true, the plain ones otherwise; nulls are always kept
	public static String[] getSpecialCommand(final String[] array, boolean command){
          	
        	ArrayList<String> temp = new ArrayList<String>();
        	for(String s : array){
        		if(s == null){
        			temp.add(s);
        		}
        		if(s != null){
        			if(s.contains("+") || s.contains("-")){
        				if(command){
        					temp.add(s);
        				}
        			}else{
        				if(!command){
        					temp.add(s);
        				}
        			}
        		}
        	}
        	
        	String[] result = new String[temp.size()]; 
        	result = temp.toArray(result);
        
        	return result;
	}
	
    /**
     * Each element is unboxed to int and compared by value with search.
     */
    public static boolean inArray(Integer search, Integer[] array){
        for(int i : array){
              if(i == search){
                    return true;
              }
        }
        return false;
  }
    

    /**
     * Null entries are skipped, and the comparison ignores case.
     */
    public static boolean inArray(final String search, String[] array){    
    
    	for(String i : array){
    		if(i != null){
    			if(i.equalsIgnoreCase(search)){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Builds an array of exactly extend slots: with extend 5 and three inputs, the last two slots
     * are null; with extend 2, only the first two inputs are copied.
     */
    public static String[] ExtendArray(final String[] aTxt,final int extend){
          final String[] sArray = new String[extend];

          for (int i = 0; i < Math.min(extend,aTxt.length); i++){
                sArray[i] = aTxt[i];
          }
          return sArray;
    }
    
    /**
     * Fills every null slot with add, so both the padding and any null inputs become add.
     */
    public static String[] ExtendArray(final String[] array,final int extend, final String add){
    	final String[] sArray = ExtendArray(array, extend);
    	for(int i = 0; i < sArray.length; i++){
    		if(sArray[i] == null){
    			sArray[i] = add;
    		}
    	}
    	return sArray;
    }

    public static String[] match(final String pattern,String find){    	
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(find.toLowerCase());
		m.find();
		// matches() requires the whole lowercased text to fit the pattern. Group 0 and each
		// capture group go into the result, so "(a)(b)" on "AB" gives {"ab","a","b"}.
		if(m.matches()){
			String[] r = new String[m.groupCount()+1];
			for (int i = 0; i <= m.groupCount(); i++) r[i] = m.group(i);
			return r.length != 0 ? r : null;
		}
		return null;
	}
    
    // Adds +/- prefixed entries unless the set already holds the same option with either prefix
    public static HashSet<String> addSpecialCommand(HashSet<String> set, String[] first){

    	for(String s : first){
    		if(s != null){    			   		
    			Pattern p = Pattern.compile("(\\+|-)(.*?)");
    			Matcher m = p.matcher(s);
    			m.find();
    			// The lazy group still takes the rest of the text, because matches() must consume
    			// the whole string. "+fast" gives group 2 "fast", so "-fast" is not added once
    			// "+fast" is in the set.
    			if(m.matches()){
    				if(!set.contains("+"+m.group(2)) && !set.contains("-"+m.group(2))){
    					set.add(s);
    				}
    			}
    		}
    	}
    	
    	return set;
    }

    public static File getUndoFile(Player player){
		// Resolves to Nanobot.DIR + undo/<world>/<player>.dat, which gives one file per player per
		// world.
		return new File(Nanobot.DIR+"undo"+File.separator+player.getWorld().getName()+File.separator+player.getName()+".dat");
	}
    
    public static void rotate(NanoFamily family, int rotate){

        double rad = Math.toRadians(rotate);
        for(NanoMemmory n : family.getMembers()){
	          double x = n.getX();
	          double z = n.getZ();
	          
	          // Turns the offset about the start point in the XZ plane, with the angle in degrees,
	          // rounded to whole blocks: 90° takes (1,0) to (0,1), not to about (6e-17,1).
	          n.setX(Math.round(Math.cos(rad) * x - Math.sin(rad) * z));
	          n.setZ(Math.round(Math.sin(rad) * x + Math.cos(rad) * z));
	          
	          // For these three type ids, the data byte is remapped 4→1, 2→4, 1→3 and 3→2 so that
	          // its direction follows the turn; any other value is left as is.
	          if(n.getTypeId() == 50 || n.getTypeId() == 75 || n.getTypeId() == 76){	              
	              
	              switch(n.getByte()){
	              case 4:
	                  n.setByte((byte)1); break;
	              case 2:
	            	  n.setByte((byte)4); break;
	              case 1:
	                  n.setByte((byte)3); break;
	              case 3:
	                  n.setByte((byte)2); break;
	              default:
	            	  break;
	              }
	          }
	          // Type 67 has its own mapping: 0→2, 1→3, 2→1, 3→0.
	          if(n.getTypeId() == 67){
	              switch(n.getByte()){
	              	case 0:
				              n.setByte((byte)2);
				              break;
	              	case 1:
			              n.setByte((byte)3);
			              break;
	              	case 2:
			              n.setByte((byte)1);
			              break;
	              	case 3:
			              n.setByte((byte)0);
			              break;
	              }
	          }
        }
    }
    
    /**
     * Duplicates in a collapse to one element, and insertion order is not kept.
     */
    public static HashSet<?> makeHashSet(Object[] a){
    	HashSet<Object> h = new HashSet<Object>();
    	for(Object element : a){
    		h.add(element);
    	}
    	return h;
    }
}
