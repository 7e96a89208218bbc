/*
 * Static helpers that convert between blocks, inventories and tilde-separated save text, parse
 * numbers with a fallback, and copy a stream to a file. blockToSaveData writes a type~data~x~y~z
 * line, then a sign-text line for signs and an item-triple line for container blocks.
 * StrToContents reads one such item line back into an ItemStack array.
 */
package com.mitetro.nanobot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class tr {

/**
 * Returns null for a null list; otherwise it returns a same-length array of clones in which empty
 * slots stay null.
 */
public static ItemStack[] copyContents(final ItemStack[] list){
    	
    	ItemStack[] r = null;    	
    	if(list != null){  
    		r = new ItemStack[list.length];
    		for(int i = 0; i < list.length; i++){
    			if(list[i] != null){
    			r[i] = list[i].clone();
    			}
    		}
    		return r;
    	}    	
    	return r;
    }
    
    public static int strToInt(String txt, int ifNot){
    	
    	if(txt == null){
    		return ifNot;
    	}
    	
         int i;
         try {
               // Characters other than digits, '.' and '-' are stripped first, so "x12" yields 12,
               // while "1.5" still fails to parse and gives ifNot.
               i = Integer.parseInt(txt.replaceAll("[^0-9.-]", ""));
          } catch (Exception e) {
        	  return ifNot;
          }

          return i;
    }
    
    public static double strToDouble(String txt, double ifNot){
          double i;
          try {
               // A null txt makes parseDouble throw, which lands here and returns ifNot, the same
               // as malformed text.
               i = Double.parseDouble(txt);
          } catch (Exception e) {
        	  return ifNot;
          }
          return i;
    }
    
    public static Inventory getBlockInventory(Block b){
    	
    	Inventory inv = null;
    	
        // Each check calls getState anew. When the state is none of chest, furnace or dispenser,
        // the result stays null.
        if(b.getState() instanceof Chest){
              Chest c = (Chest) b.getState();
              inv = c.getInventory();
        }
        if(b.getState() instanceof Furnace){
              Furnace f = (Furnace) b.getState();
              inv = f.getInventory();
        }
        if(b.getState() instanceof Dispenser){
              Dispenser d = (Dispenser) b.getState();
              inv = d.getInventory();
        }
        return inv;
  }
    
	public static String blockToSaveData(Block block){		
		Location loc = block.getLocation();
		// Every record starts with this line. The sign and inventory lines are appended only when
		// they apply, so a plain block takes one line.
		String data = block.getTypeId()+"~"+block.getData()+"~"+loc.getBlockX()+"~"+loc.getBlockY()+"~"+loc.getBlockZ()+Nanobot.newLine;
		
		if(block.getState() instanceof Sign){
			String[] lines = ((Sign)block.getState()).getLines();
			for(String s : lines){
				// Each sign line is followed by '~', including the last.
				data += s+"~";
			}
			data += Nanobot.newLine;
		}
		
		Inventory inv = getBlockInventory(block);
		if(inv != null){			
			for(ItemStack item : inv.getContents()){				
				if(item != null){
	               data += item.getTypeId()+"~"+item.getAmount()+"~"+item.getDurability()+"~";	               
				}else{
					// Empty slots are written as id 0 so that slot positions are kept;
					// StrToContents turns them back into null.
					data += "0~0~0~";
				}
			}
			return data + Nanobot.newLine;			
		}		
		return data;
	}

    public static byte strToByte(String txt, byte ifNot){
         byte i;
         try {
               // Unlike strToInt, no characters are stripped, so "12a" falls back to ifNot.
               i = Byte.parseByte(txt);
          } catch (Exception e) {
                return ifNot;
          }

          return i;
    }
    
    public static boolean inArrayString(String txt, ArrayList<String> allowList){    	
    	for(String s : allowList){
    		if(txt.equalsIgnoreCase(s)){
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean inArrayInteger(int i, int[] allowList){    	
    	for(int ii : allowList){
    		if(i == ii){
    			return true;
    		}
    	}
    	return false;
    }

    public static short strToShort(final String txt,final short ifNot){

         short i;
         try {
               i = Short.parseShort(txt);
          } catch (Exception e) {
                return ifNot;
          }

          return i;
    }
    
    public static ItemStack[] StrToContents(String dataLine){		
		String data[] =  dataLine.split("\\~");		
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		// Reads id~amount~durability triples. "1~2~0~0~0~0~" splits into six fields, since split
		// drops the trailing empty field, and gives an item with id 1 and amount 2, followed by a
		// null slot. The line must hold whole triples, because i+1 and i+2 are read directly.
		for(int i = 0; i < data.length;i+=3){
			int id = strToInt(data[i],0);
			if(id != 0){
				ItemStack item = new ItemStack(id);
				// Amount falls back to 1 and durability to 0 when their fields do not parse.
				item.setAmount(strToInt(data[i+1], 1));
				item.setDurability(strToShort(data[i+2],(short)0));
				items.add(item);
			}else{
				items.add(null);
			}
		}						
		ItemStack[] temp = new ItemStack[items.size()];
		temp = items.toArray(temp);
		return temp;
	}
    
    public static boolean InputStreamToFile(File file, InputStream inStream) {			
		// try-with-resources closes both streams, including the caller's inStream, whether or not
		// the copy succeeds.
		try (inStream; OutputStream outStream = new FileOutputStream(file)) {
	        int read = 0;
	        byte[] bytes = new byte[1024];	 
	        while ((read = inStream.read(bytes)) != -1) {
	        	outStream.write(bytes, 0, read);
	        }	 
		} catch (Exception e) {
		   // Any failure, including being unable to open the file, is printed and reported as
		   // false.
		   e.printStackTrace();
		   return false;
		} return true;
	}   
    
    /**
     * Name lookups ignore case and apply only within the group for the given block id; an unknown
     * id, or a name outside its group, returns ifNot.
     */
    public static byte colorToByte(final int blockId, final String name, final byte ifNot){
    	if(blockId == 35){
	    	if(name.equalsIgnoreCase("white")){
	    		return 0;
	    	}
	    	if(name.equalsIgnoreCase("orange")){
	    		return 1;
	    	}
	    	if(name.equalsIgnoreCase("magenta")){
	    		return 2;
	    	}
	    	if(name.equalsIgnoreCase("lightblue")){
	    		return 3;
	    	}
	    	if(name.equalsIgnoreCase("yellow")){
	    		return 4;
	    	}
	    	if(name.equalsIgnoreCase("lime")){
	    		return 5;
	    	}
	    	if(name.equalsIgnoreCase("pink")){
	    		return 6;
	    	}
	    	if(name.equalsIgnoreCase("gray")){
	    		return 7;
	    	}
	    	if(name.equalsIgnoreCase("lightgray")){
	    		return 8;
	    	}
	    	if(name.equalsIgnoreCase("cyan")){
	    		return 9;
	    	}
	    	if(name.equalsIgnoreCase("purple")){
	    		return 10;
	    	}
	    	if(name.equalsIgnoreCase("blue")){
	    		return 11;
	    	}
	    	if(name.equalsIgnoreCase("brown")){
	    		return 12;
	    	}
	    	if(name.equalsIgnoreCase("green")){
	    		return 13;
	    	}
	    	if(name.equalsIgnoreCase("red")){
	    		return 14;
	    	}
	    	if(name.equalsIgnoreCase("black")){
	    		return 15;
	    	}
    	}
    	if(blockId == 17){
	    	if(name.equalsIgnoreCase("normal")){
	    		return (byte)0;
	    	}
	    	if(name.equalsIgnoreCase("redwood")){
	    		return (byte)1;
	    	}
	    	if(name.equalsIgnoreCase("birch")){
	    		return (byte)2;
	    	}
    	}
    	if(blockId == 43 || blockId == 44){   		

	    	if(name.equalsIgnoreCase("stone")){
	    		return (byte)0;
	    	}
	    	if(name.equalsIgnoreCase("sandstone")){
	    		return (byte)1;
	    	}
	    	if(name.equalsIgnoreCase("wood")){
	    		return (byte)2;
	    	}
	    	if(name.equalsIgnoreCase("cobblestone")){
	    		return (byte)3;
	    	}
    	}
    	return ifNot;
    	
    }
}
