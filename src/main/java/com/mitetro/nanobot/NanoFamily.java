/*
 * Holds one player's job: settings, special commands, food lists, scan state and a queue of
 * orders. A static list holds every job and is searched by player name without regard to case.
 * Each call to run() does a slice of work bounded by breakTime. It first drains preMembers,
 * letting each Nano scan and queue its neighbours. Orders are processed from the head of the list
 * only when that queue is empty and a start location is set. setStartLocation must come before any
 * Nano is built, and setFood decides which block types the scan spreads into.
 */
package com.mitetro.nanobot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class NanoFamily {
	public static Integer[] aBuildItem = {
		4, 5, 17, 18, 19, 20, 22, 23, 24, 25, 30, 35, 41, 42, 43, 44, 45, 46, 47, 48, 49, 53, 54, 56, 57, 58, 60, 61, 67, 79, 80, 82, 84, 85, 86, 87, 88, 89, 91, 92
	};

	public static Integer[] aGroundItem = {
		1, 2, 3, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 21, 24, 49, 73, 74, 78, 79, 82, 86, 18
	};
	
	public static Integer[] aOnWall = {
		50, 65, 68, 66, 71, 63, 94, 93, 55, 75, 76, 69, 70, 72, 77, 96, 51
	};
	
	public static Integer[] aLiquid = {
			8, 9, 10, 11
	};
	
	/**
	 * Read from the plugin settings once, when the class loads. maxEdit caps successful edits per
	 * run() call, and breakTime is the time budget per call in milliseconds.
	 */
	public static int maxEdit = Nanobot.settings.readInteger("settings.edit.max");
	private String worldName = "World";
  	private String playerName = "";
  	public static long breakTime = Nanobot.settings.readInteger("settings.scan.time");
  	private Location startLocation = null;
  	private Location placeLocation = null;
  	private World world = Bukkit.getServer().getWorlds().get(0);
  	//Settings:
  	//change - blocks changed
  	//mode - place mode
  	//maxAmount - max block count
  	private HashMap<String, Integer> settings = new HashMap<String, Integer>();
  	//Special commands, e.g. -diagonal, -up, +down
  	private HashSet<String> sCommands = new HashSet<String>();
  	
  	/**
  	 * Rows are indexed by the spread constants 0, 1 and 2. Each row starts as a single null
  	 * element until setFood replaces it.
  	 */
  	private Integer[][] food = new Integer[3][1];
  	//Process
  	private HashSet<String> hasBeenThere = new HashSet<String>();
  	private ArrayList<Nano> preMembers = new ArrayList<Nano>();
  	private ArrayList<NanoMemmory> members = new ArrayList<NanoMemmory>();
  	private ArrayList<NanoOrder> orders = new ArrayList<NanoOrder>();
  	/**
  	 * Read by index through getCommand.
  	 */
  	private String[] command = new String[10];
  	private Long infoTime = System.currentTimeMillis();
  	//Undo
  	private ByteArrayOutputStream undoSave = new ByteArrayOutputStream();
  	public static ArrayList<NanoFamily> nanoFamilys = new ArrayList<NanoFamily>();
	/**
	 * These values serve both as indexes into food and as the layer given to each NanoMemmory.
	 */
	public static Integer spreadNo = 0;
	public static Integer spreadYes = 1;
	public static Integer spreadSelf = 2;
  	public NanoFamily(Player player, String[] setCommand, String[] specialCommands) {
  		this.world = player.getWorld();
  		this.playerName = player.getName();
  		this.worldName = player.getWorld().getName();
  		this.command = setCommand;
  		this.settings.put("change", 0);
  		this.settings.put("maxAmount", 10000);
  		this.settings.put("mode", 1);
  		this.sCommands = in.addSpecialCommand(sCommands, specialCommands);
  	}
	public World getWorld() {
		return world;
	}
	public Location getStartLocation() {
		return startLocation;
	}
	public void setPlaceLocation(Location l) {
		this.placeLocation = l.clone();
	}
	public Location getPlaceLocation() {
		return this.placeLocation;
	}
	public Player getPlayer() {
		return Bukkit.getServer().getPlayer(this.playerName);
	}
	public void addOrder(Integer order, Integer spread) {
		orders.add(new NanoOrder(order, this, spread));
	}
	public static NanoFamily get(Player player) {
		for(NanoFamily f : nanoFamilys) {
			if(f.getPlayerName().equalsIgnoreCase(player.getName())) {
				 return f;
			}
		}
		return null;
	}
	public String getPlayerName() {
		return playerName;
	}
	/**
	 * If no place location was set, both fields share this same clone.
	 */
	public void setStartLocation(Location location) {
		this.startLocation = location.clone();
		if (this.placeLocation == null) {
			this.placeLocation = this.startLocation;
		}
	}
	/**
	 * Modes 2 and 3 install fixed lists. The default mode uses the given block's type as the only
	 * spread food and writes it into the current spreadYes row, leaving the spreadSelf row as it
	 * was. After that, special-command "+" entries are added only to the spreadYes row, while "-"
	 * entries filter all three rows.
	 */
	public void setFood(Block block) {
		switch(getMode()) {
		case 2:
			this.food[spreadNo] = aOnWall;
			this.food[spreadSelf] = aLiquid;
			this.food[spreadYes] = aGroundItem;
			break;
		case 3:
			this.food[spreadSelf] = aLiquid;
			this.food[spreadNo] = aOnWall;
			this.food[spreadYes] = aBuildItem;
			break;
		default:
			this.food[spreadNo] = aOnWall;
			this.food[spreadYes][0] = block.getTypeId();
		}
		
		this.food[spreadYes] = editArray(this.food[spreadYes], getSpecialBlocks(), true);
		this.food[spreadSelf] = editArray(this.food[spreadSelf], getSpecialBlocks(), false);
		this.food[spreadNo] = editArray(this.food[spreadNo], getSpecialBlocks(), false);
	}
  	public String[] getSpecialBlocks() {
  		String[] temp = new String[sCommands.size()];
  		temp = sCommands.toArray(temp);
  		return temp;
  	}
	public boolean getSpecialSetting(String key) {
		return sCommands.contains(key);
	}
  	/**
  	 * A null main or other is returned unchanged. Otherwise the result is a new array: "+" entries
  	 * are appended when addOther is set, unless strToInt gives -1. Every element equal to the
  	 * number of a "-" entry is then dropped.
  	 */
  	public static Integer[] editArray(Integer[] main, String[] other, boolean addOther) {
		if (main == null) {return main;}
		if (other == null) {return main;}
		Integer[] resultArray = null;
		ArrayList<Integer> newArray = new ArrayList<Integer>();

		for (Integer n : main) {
			newArray.add(n);
		}
		
		for (String s : other) {
			if (s != null && s.contains("+") && addOther == true) {
				int a = tr.strToInt(s, -1);
				if (a != -1) {
					newArray.add(a);
				}
			}
		}
		
		// After a removal, i is stepped back so the element that moved into slot i is still
		// checked. The break stops further tests on the element that is gone.
		for(int i = 0; i < newArray.size(); i++) {
			Integer num = newArray.get(i);
			for (String s : other) {
				if (s != null && s.contains("-")) {
					int test = tr.strToInt(s.replace("-", ""), -1);
					if(num != null && test == num) {
						newArray.remove(i);
						i--;
						break;
					}
				}
			}
		}
		resultArray = new Integer[newArray.size()];
		resultArray = newArray.toArray(resultArray);
		
		return resultArray;
  	}
	public ArrayList<Nano> getPreMembers() {return preMembers;}
	public static NanoFamily[] getAll() {
		NanoFamily[] n = new NanoFamily[nanoFamilys.size()];
		n = nanoFamilys.toArray(n);
		return n;
	}
	public boolean hasBeenThere(double x, double y, double z) {
		return hasBeenThere.contains(x + "|" + y + "|" + z);
	}
	public void run() {
		// past is the time spent since this call began and is shared by the scan and work phases.
		long past = 0;
		long time = System.currentTimeMillis();
		int scan = 0;
		int edit = 0;
		
		Player player = getPlayer();
			
		//Scan mode
		if (preMembers.size() != 0) {
			if (members.size() == 0 && player != null) {
				player.sendMessage("Scanning!");
			}
			Integer size;
			while((past < breakTime) && (size = preMembers.size()) != 0) {
				// Index 0 is always processed, because each entry is removed and i is stepped
				// back. New Nanos are appended at the end, so the queue is worked first in, first
				// out. size counts only the entries present when the pass began.
				for(int i = 0; i < size; i++) {
					preMembers.get(i).scan();
					preMembers.remove(i);
					i--; size--;
					scan++;
					past = System.currentTimeMillis() - time;
					if(breakTime < past) {break;}
				}
				// The member list is reversed once, when the queue empties within this call.
				if(preMembers.size() == 0) {
					Collections.reverse(members);
					if (player != null) {
						player.sendMessage("Scan completed!");
					}
				}
			}
			// Progress is reported at most every 5 seconds, as the share of maxAmount found so
			// far, e.g. 2500 of 10000 reports 25%.
			if(System.currentTimeMillis() - infoTime > 5000 && this.getPlayer() != null) {
				double p = (double) members.size() / (double) getAmount();
				int iP = (int) Math.round(p * 100);
				infoTime = System.currentTimeMillis();
				NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
				if (player != null) {
					player.sendMessage("Blocks scanned: " + nf.format(members.size()) + " Done: " + iP + "%");
				}
			}
		}
		//Work mode
		if (orders.size() != 0 && startLocation != null && preMembers.size() == 0) {
			do {
				if(orders.size() != 0 && past < breakTime && edit < maxEdit) {
					NanoOrder o = orders.get(0);
					// A completed order is popped, and the next pass of the loop looks at the new
					// head.
					if(o.isCompleted()) { orders.remove(0); }
					else {
						// A NEWLOCATION order stops work for this call and stays at the head,
						// holding back every later order.
						if(o.getOrder() == NanoOrder.NEWLOCATION) {break;}
						if(o.process()) {
							edit++;
						} 
						// For a spreadNo layer order, this call stops once edits exceed
						// max(maxEdit / 10, 1). For example, with maxEdit 100 it stops after 11
						// successful edits.
						if (o.getLayer() == spreadNo && edit > Math.max((maxEdit / 10), 1)) {break;}
					}
					if(System.currentTimeMillis() - infoTime > 5000 && this.getPlayer() != null) {
						// Progress is given as the head order's processed count against the number
						// of members.
						double p = (double) o.getProcessed() / (double) members.size();
						int iP = (int) Math.round(p * 100);
						infoTime = System.currentTimeMillis();
						NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
						if (player != null) {
							player.sendMessage("Blocks edited: " + nf.format(o.getProcessed()) + " Done: " + iP + "%");
						}
					}
				} else {break;}
				// The loop ends on a break or once the time budget is used up.
				past = System.currentTimeMillis() - time;
			} while(past <= breakTime);
		} else {
			// When there is nothing to scan or do, a reminder is sent at most every 30 seconds.
			if(System.currentTimeMillis() - infoTime > 30000 && this.getPlayer() != null) {
				 infoTime = System.currentTimeMillis();
				 if (player != null && player.isOnline()) {
					 player.sendMessage(ChatColor.GRAY + "You still have a structure or landscape selected!");
				 }
			}
		}
		
	}
	/**
	 * spread must be 0, 1 or 2, the range of the food rows.
	 */
	public Integer[] getFood(Integer spread) {
		return food[spread];
	}
	public Integer[][] getFood() {
		return food;
	}
	public Integer getMode() {
		return this.settings.get("mode");
	}
	public Integer getChange() {
		return this.settings.get("change");
	}
	public void setSetting(String string, Integer number) {
		settings.put(string, number);
	}
	public int getAmount() {
		return this.settings.get("maxAmount");
	}
	public ArrayList<NanoMemmory> getMembers() {
		return members;
	}
	public void addHasBeenThere(String string) {
		hasBeenThere.add(string);
	}
	public void setSpecialSettings(String[] special) {
		this.sCommands = in.addSpecialCommand(this.sCommands, special);
	}
	public void addOrder(int order) {
		// -1 is passed as the spread when no layer is given.
		addOrder(order, -1);
	}
	public ArrayList<NanoOrder> getOrders() {
		return orders;
	}
	public void addOrder(NanoOrder nanoOrder) {
		orders.add(nanoOrder);
	}
	public void addMessage(String s) {
		NanoOrder o = new NanoOrder(NanoOrder.MESSAGE, this, -1);
		o.setMessage(s);
		orders.add(o);
	}
	public ByteArrayOutputStream getUndoArray() {
		return undoSave;
	}
	/**
	 * Writes the undo bytes, gzipped, to a per-world, per-player .dat file and replaces any
	 * earlier contents. Exceptions are printed and not rethrown, and the method returns this for
	 * chaining.
	 */
	public NanoFamily makeUndoFile() {
		File undo = new File(Nanobot.DIR + "undo" + File.separator + worldName + File.separator + playerName + ".dat");
		try {
			if(!undo.exists()) {undo.createNewFile();}
			try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(undo))) {
				out.write(this.undoSave.toByteArray());
			}
		} catch (Exception e) {e.printStackTrace();}
		return this;
	}
	
	/**
	 * Each line is split on "~" into one member. For the types listed in ed, the next line is
	 * taken as that member's extra data, so the file's line order must match this pairing.
	 */
	public void load(Scanner scan) {
		while(scan.hasNextLine()) {
			Integer[] ed = {54, 61, 62, 23, 68, 63};

			String[] raw = scan.nextLine().split("~");
			NanoMemmory n = new NanoMemmory(this, raw);
			//These block types carry an extra data line
			if(in.inArray(n.getTypeId(), ed)) {
				n.setExtraData(scan.nextLine());
			}
			getMembers().add(n);
		}
	}
	/**
	 * The liquid list is checked first, so an id in both lists would count as spreadSelf. Any type
	 * in neither list spreads normally.
	 */
	public static Integer getSpreadType(Nano n) {
		if(in.inArray(n.getTypeId(), aLiquid)) {
			return spreadSelf;
		} else if(in.inArray(n.getTypeId(), aOnWall)) {
			return spreadNo;
		}
		return spreadYes;
	}
	public String getCommand(int i) {
		return command[i];
	}
	public String getWorldName() {
		// The name comes from the live world object, not from the stored worldName field.
		return world.getName();
	}
	/**
	 * Removes every job with the same player name, this one included. i is stepped back after each
	 * removal so no entry is skipped.
	 */
	public void remove() {
		for (int i = 0; i < nanoFamilys.size(); i++) {
			if(nanoFamilys.get(i).getPlayerName().equalsIgnoreCase(this.playerName)) {
				nanoFamilys.remove(i);
				i--;
			}
		}
	}
	public static void remove(Player player) {
		for (int i = 0; i < nanoFamilys.size(); i++) {
			if(nanoFamilys.get(i).getPlayerName().equalsIgnoreCase(player.getName())) {
				nanoFamilys.remove(i);
				i--;
			}
		}
	}
}
