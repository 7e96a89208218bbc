/*
 * Holds one player's pending block job and drives it in time-limited slices through run(). Jobs
 * are looked up in the static nanoFamilys map by player name. run() first drains preMembers, a
 * flood-fill queue of NanoSearch nodes whose construction fills members and the visited set, or
 * lets a NanoSelect finish instead. Only when scanning or selection is done, a start location is
 * set and orders exist does it work through the queued NanoOrders from the head, bounded by
 * maxEdit and Nanobot.hasTimeLeft(). The food whitelist, special commands and settings map steer
 * the scan, and undoSave gathers the prior block data that makeUndoFile writes out.
 */
package com.mitetro.nanobot.blueprint;

import com.mitetro.nanobot.Mode;
import com.mitetro.nanobot.NanoOrder;
import com.mitetro.nanobot.Nanobot;
import com.mitetro.nanobot.in;
import com.mitetro.nanobot.tr;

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

public class NanoFamily implements Runnable {
	/**
	 * Cap on successful order steps per run() call, read once when the class loads.
	 */
	public static int maxEdit = Nanobot.settings.readInteger("settings.edit.max");
	/**
	 * Registry of jobs by player name; get() also checks the world before returning an entry.
	 */
	public static HashMap<String, NanoFamily> nanoFamilys = new HashMap<String, NanoFamily>();
	private String worldName = "World", playerName = "";
	private Location startLocation = null, placeLocation = null;
	/**
	 * Starts as the server's first world and is replaced in the constructor; getWorldName() reads
	 * this field, while the undo file path uses worldName.
	 */
	private World world = Bukkit.getServer().getWorlds().get(0);
	/**
	 * getAmount() reads maxAmount both as the cap on members during the scan and as the divisor of
	 * scan progress.
	 */
	private HashMap<String, Integer> settings = new HashMap<String, Integer>();// change
	// maxAmount

	private NanoSelect select = null;
	private ArrayList<NanoSearch> preMembers = new ArrayList<NanoSearch>();
	private ArrayList<NanoMemmory> members = new ArrayList<NanoMemmory>();
	private ArrayList<NanoOrder> orders = new ArrayList<NanoOrder>();
	/**
	 * Visited positions keyed "x|y|z" from double coordinates, e.g. "10.0|64.0|-3.0"; every writer
	 * and hasBeenThere must build the key the same way or lookups miss.
	 */
	private HashSet<String> hasBeenThere = new HashSet<String>();
	private HashSet<String> sCommands = new HashSet<String>();// commands
	private ByteArrayOutputStream undoSave = new ByteArrayOutputStream();
	/**
	 * Counts successful order steps over all runs and is the numerator of edit progress.
	 */
	private Integer blockEdited = 0;
	private HashSet<Integer> food = new HashSet<Integer>(); // Material whitelist
	private String[] command = new String[10];// f x layer spread height width
												// ExtraData
	private Long infoTime = System.currentTimeMillis();

	private byte blockByte = 0;
	private Mode mode;
	public NanoFamily(Player player, String[] setCommand, String[] specialCommands) {
		world = player.getWorld();
		playerName = player.getName();
		worldName = player.getWorld().getName();
		// The array is stored as given, not copied, and getCommand indexes straight into it.
		command = setCommand;
		settings.put("change", 0);
		settings.put("maxAmount", 10000);
		
		this.sCommands = in.addSpecialCommand(this.sCommands, specialCommands);
	}

	public World getWorld() {
		return world;
	}

	/**
	 * @return the start location
	 */
	public Location getStartLocation() {
		return startLocation;
	}

	public void setPlaceLocation(Location l) {
		placeLocation = l.clone();
	}

	/**
	 * @return the placeLocation
	 */
	public Location getPlaceLocation() {
		return placeLocation;
	}

	public Player getPlayer() {
		return Bukkit.getServer().getPlayer(playerName);
	}

	public void addOrder(Integer order, Integer layer) {
		orders.add(new NanoOrder(order, this, layer));
	}

	public static NanoFamily get(Player player) {
		NanoFamily family = nanoFamilys.get(player.getName());
		// A job registered in another world is hidden by returning null, but it stays in the map.
		return (family != null && family.getWorldName().equalsIgnoreCase(
				player.getWorld().getName())) ? family : null;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setStartLocation(final Location location) {
		startLocation = location.clone();
		// Without a separate place location, placeLocation becomes the very same clone, so both
		// fields refer to one object.
		if (placeLocation == null) {
			placeLocation = startLocation;
		}
	}
	public void setFood(final Block block) {
		
		// The mode's food ids are added first so special commands below can still remove them;
		// entries already in food are not cleared here.
		mode.addAllFood(food);
		
		if (mode.isAddingBlockOnHit()) {
			food.add(block.getTypeId());
		}
		
		// adjust the food list from the special commands
		for (String s : getSpecialBlocks()) {
			String ns = s;
			// Every '+' and '-' is stripped, so "+12" adds 12 and "-12" removes 12; only a
			// positive parsed id changes the set.
			final boolean add = s.startsWith("+");
			ns = ns.replace("-", "");
			ns = ns.replace("+", "");
			int id = tr.strToInt(ns, -1);
			if (id > 0) {
				if (add) {
					if (!this.food.contains(id)) {
						this.food.add(id);
					}
				} else {
					if (this.food.contains(id)) {
						this.food.remove(id);
					}
				}
			}
		}
	}

	/**
	 * The sign is dropped, so "+12" and "-12" both give 12. Words such as "-diagonal" give nothing.
	 */
	public Integer[] getSpecialBlocks(final String str) {
		final ArrayList<Integer> newArray = new ArrayList<Integer>();
		// Results follow HashSet iteration order, not the order the commands were given in.
		for (final String s : sCommands) {
			if (s != null) {
				if (s.contains(str)) {
					final Integer test = tr.strToInt(s.replace(str, ""), -1);
					if (test != -1) {
						newArray.add(test);
					}
				}
			}
		}
		Integer[] temp = new Integer[newArray.size()];
		temp = newArray.toArray(temp);
		return temp;
	}

	public String[] getSpecialBlocks() {
		String[] temp = new String[sCommands.size()];
		temp = sCommands.toArray(temp);

		return temp;
	}

	public boolean getSpecialSetting(final String input) {
		return sCommands.contains(input);
	}

	/**
	 * A null main or other returns main unchanged. '+' entries are appended only when addOther is
	 * set, then every value matching the number of a '-' entry is removed. Example:
	 * {1,2,3} with {"+4","-2"} and addOther gives {1,3,4}.
	 */
	public static Integer[] editArray(final Integer[] main,
			final String[] other, final boolean addOther) {
		if (main == null) {
			return main;
		}
		if (other == null) {
			return main;
		}
		Integer[] result = null;
		final ArrayList<Integer> newArray = new ArrayList<Integer>();

		// for all existing ones
		for (final Integer n : main) {
			newArray.add(n);
		}
		// add the plus ones
		for (final String s : other) {
			if (s != null) {
				if (s.contains("+") && addOther) {
					final int a = tr.strToInt(s, -1);
					if (a != -1) {
						newArray.add(a);
					}
				}
			}
		}
		// removing the - ones
		for (int i = 0; i < newArray.size(); i++) {
			final Integer num = newArray.get(i);
			for (final String s : other) {
				if ((s == null || !s.contains("-"))) {
					continue;
				}
				final int test = tr.strToInt(s.replace("-", ""), -1);
				// Removes num when it equals the parsed '-' value; stepping i back keeps the
				// element that slides into slot i from being skipped, so {2,2} with "-2" loses
				// both.
				if (!(num == null || test != num)) {
					newArray.remove(i);
					i--;
					break;
				}
			}
		}
		result = new Integer[newArray.size()];
		result = newArray.toArray(result);
		return result;
	}

	public ArrayList<NanoSearch> getPreMembers() {
		return preMembers;
	}

	public static NanoFamily[] getAll() {
		final NanoFamily[] n = new NanoFamily[nanoFamilys.size()];
		return nanoFamilys.values().toArray(n);
	}

	public boolean hasBeenThere(final double x, final double y, final double z) {
		// Coordinates are joined as doubles, so an int 10 passed in becomes "10.0" and still
		// matches keys from block locations.
		return hasBeenThere.contains(x + "|" + y + "|" + z);
	}

	public void addOrder(int order) {
		this.addOrder(order, -1);
	}

	// Scan
	@Override
	public void run() {// doesn't start building without a start location
		// Both counters cover this call only; edit is compared with maxEdit.
		int scan = 0, edit = 0;
		final Player player = this.getPlayer();

		// Scanning runs only while the queue is non-empty and no selection exists; a selection
		// replaces the flood fill.
		if (!(preMembers.size() == 0 || select != null)) {
			if (this.members.size() == 0 && player != null) {
				player.sendMessage("Scanning!");
			}
			Integer size;
			// The size is read before each pass, so nodes that scan() appends are handled in the
			// next pass of the while loop.
			while (Nanobot.hasTimeLeft()
					&& (size = preMembers.size()) != 0) {
				for (int i = 0; i < size; i++) {
					// Always index 0: each node is removed right after it scans, and i-- with
					// size-- keeps the loop at the head.
					preMembers.get(i).scan();
					preMembers.remove(i);
					size--;
					i--;
					scan++;
					
					if (!Nanobot.hasTimeLeft()) {
						break;
					}
				}
				if (preMembers.size() == 0) {
					// Runs once per scan, when the queue first empties; reversing puts the most
					// recently found blocks first.
					Collections.reverse(this.members);
					if (player != null) {
						player.sendMessage("Scan completed!");
					}
					final Location l = this.startLocation;
					Nanobot.log.info("Nanobot: " + this.playerName + " used " + this.command[0]
							+ " in mode " + getMode().getName() + " to change " + this.getAmount()
							+ " block(s) world: " + l.getWorld().getName() + " x: " + l.getBlockX()
							+ " y: " + l.getBlockY() + " z: " + l.getBlockZ());
				}
			}
			if (System.currentTimeMillis() - this.infoTime > 5000
					&& getPlayer() != null) {
				// Progress is members found over the cap, e.g. 2500 of 10000 gives 25%; it stays
				// below 100% when the fill runs out early.
				final double p = (double) members.size() / (double) this
						.getAmount();
				final int iP = (int) Math.round(p * 100);
				this.infoTime = System.currentTimeMillis();
				final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
				if (player != null) {
					player.sendMessage("Blocks scanned: "
							+ nf.format(members.size()) + " Done: " + iP + "%");
				}
			}

		}
		// A selection advances one step per run until it reports completion.
		if (select != null && !select.isCompleted()) {
			select.run();
			if (System.currentTimeMillis() - this.infoTime > 5000
					&& getPlayer() != null) {
				final double p = (double) members.size() / (double) this
						.getAmount();
				final int iP = (int) Math.round(p * 100);
				this.infoTime = System.currentTimeMillis();
				final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
				if (player != null) {
					player.sendMessage("Blocks scanned: "
							+ nf.format(members.size()) + " Done: " + iP + "%");
				}
			}
		}

		// Edits wait for a start location, an empty scan queue and any selection to complete;
		// meanwhile a reminder goes out at most every 30 seconds.
		if (orders.size() == 0 || startLocation == null || preMembers.size() != 0
				|| !(select == null || select.isCompleted())) {
			if (System.currentTimeMillis() - this.infoTime > 30000
					&& getPlayer() != null) {
				this.infoTime = System.currentTimeMillis();
				if (player != null && player.isOnline()) {
					player.sendMessage(ChatColor.GRAY + "You still have a structure or landscape selected!");
				}
			}
			return;
		}

		// Each pass handles only the head order: finished orders are dropped, others are processed
		// again until done.
		do {
			if (orders.size() == 0 || !Nanobot.hasTimeLeft()
					|| edit >= NanoFamily.maxEdit) {
				break;
			}
			final NanoOrder o = orders.get(0);
			if (o.isCompleted()) {
				this.orders.remove(0);
			} else {
				// A NEWLOCATION order at the head ends this run without being removed.
				if (o.getOrder() == NanoOrder.NEWLOCATION) {
					break;
				}
				// Only a true result counts toward maxEdit and blockEdited.
				if (o.process()) {
					edit++;
					this.blockEdited++;
				}
			}
			if (System.currentTimeMillis() - this.infoTime > 5000
					&& getPlayer() != null) {
				// Edit progress is edits over members, e.g. 300 of 1200 gives 25%.
				final double p = (double) blockEdited
						/ (double) members.size();
				final int iP = (int) Math.round(p * 100);
				this.infoTime = System.currentTimeMillis();
				final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
				if (player != null) {
					player.sendMessage("Blocks edited: "
							+ nf.format(blockEdited) + " Done: " + iP + "%");
				}
			}
		} while (Nanobot.hasTimeLeft());
	} // Scan

	/**
	 * checks if a material id is whitelisted
	 * 
	 * @param id
	 * @return true if whitelisted
	 */
	public boolean isFood(final Integer id) {
		return this.food.contains(id);
	}

	/**
	 * Returns the current mode
	 * 
	 * @return the current mode
	 */
	public Mode getMode() {
		return mode;
	}

	/**
	 * the "change" setting
	 * 
	 * @return the amount
	 */
	public Integer getChange() {
		return settings.get("change");
	}

	/**
	 * Adds a setting to the Plan
	 * 
	 * @param string
	 *            the setting
	 * @param number
	 *            its value
	 */
	public void setSetting(final String string, final Integer number) {
		settings.put(string, number);
	}

	/**
	 * the max amount of blocks it will affect
	 * 
	 * @return the max amount
	 */
	public int getAmount() {
		return settings.get("maxAmount");
	}

	public ArrayList<NanoMemmory> getMembers() {
		return members;
	}

	public void addHasBeenThere(final String string) {
		this.hasBeenThere.add(string);
	}

	public HashSet<String> getMap() {
		return this.hasBeenThere;
	}

	/**
	 * adds special commands to the plan
	 * 
	 * @param special
	 *            the special commands
	 */
	public void setSpecialSettings(final String[] special) {
		this.sCommands = in.addSpecialCommand(sCommands, special);
	}

	public ArrayList<NanoOrder> getOrders() {
		return orders;
	}

	public void addOrder(final NanoOrder nanoOrder) {
		orders.add(nanoOrder);
	}

	/**
	 * Messages are queued as MESSAGE orders so they arrive in sequence with the edits.
	 */
	public void addMessage(final String s) {
		final NanoOrder o = new NanoOrder(NanoOrder.MESSAGE, this, -1);
		o.setMessage(s);
		orders.add(o);
	}

	public ByteArrayOutputStream getUndoArray() {
		return undoSave;
	}

	public NanoFamily makeUndoFile() {
		// Written under Nanobot.DIR as undo/<world>/<player>.dat; createNewFile needs the world
		// folder to exist, and any failure is only printed, with this still returned for chaining.
		final File undo = new File(Nanobot.DIR + "undo" + File.separator + worldName
				+ File.separator + playerName + ".dat");
		try {
			if (!undo.exists()) {
				undo.createNewFile();
			}
			try (final GZIPOutputStream out = new GZIPOutputStream(
					new FileOutputStream(undo))) {
				// The whole undo buffer is gzipped in one write, replacing any earlier file
				// contents.
				out.write(undoSave.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public void load(final Scanner scan) {
		// The mode is reset to the default before members are read.
		setMode(Mode.getDefaultMode());
		final Integer[] extraDataIds = { 54, 61, 62, 23, 68, 63 };
		while (scan.hasNextLine()) {
			final String scanned = scan.nextLine();
			// Each line is type~byte~x~y~z, the format NanoMemmory.getData() writes.
			final String[] raw = scanned.split("\\~");
			final NanoMemmory n = new NanoMemmory(this, raw);
			// For these type ids the next line holds sign lines or inventory data and is consumed
			// here instead of being read as a member.
			if (in.inArray(n.getTypeId(), extraDataIds)) {
				n.setExtraData(scan.nextLine());
			}

			getMembers().add(n);
		}
	}

	/**
	 * 
	 * @return the 1:f
	 *         2:x
	 *         3:layer
	 *         4:spread
	 *         5:Height
	 *         6:Width
	 *         7:(or)ExtraData
	 */
	public String getCommand(final int i) {
		return command[i];
	}

	public String getWorldName() {
		return world.getName();
	}

	public void addSelectLocation(final Location l) {
		// Checks for select
		if (select == null) {
			// Created on the first location; once it exists run() skips the flood fill and waits
			// for the selection.
			select = new NanoSelect(this);
		}
		select.addLoction(l);
	}

	public void remove() {
		NanoFamily.nanoFamilys.remove(this.playerName);
	}

	public static void remove(final Player player) {
		NanoFamily.nanoFamilys.remove(player.getName());
	}

	public NanoSelect getNanoSelect() {
		return select;
	}
	public void setBlockByte(final byte blockByte) {
		this.blockByte = blockByte;
	}
	public byte getByte() {
		return this.blockByte;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}
}
