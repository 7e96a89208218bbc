package com.mitetro.nanobot;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;

/**
 * How a scan spreads. Layer 0 holds blocks that hang on others and do not spread, layer 1 blocks
 * that spread to food, layer 2 liquids, which spread to their own layer.
 */
public class Mode {
	private static final Integer[] aBuildItem = {
		4, 5, 17, 18, 19, 20, 22, 23, 24, 25, 30, 35, 41, 42, 43, 44, 45, 46, 47, 48, 49, 53, 54, 56, 57, 58, 60, 61, 67, 79, 80, 82, 84, 85, 86, 87, 88, 89, 91, 92
	};
	private static final Integer[] aGroundItem = {
		1, 2, 3, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 21, 24, 49, 73, 74, 78, 79, 82, 86, 18
	};
	private static final Integer[] aOnWall = {
		50, 65, 68, 66, 71, 63, 94, 93, 55, 75, 76, 69, 70, 72, 77, 96, 51
	};
	private static final Integer[] aLiquid = {
		8, 9, 10, 11
	};
	private static final ArrayList<Mode> modes = new ArrayList<Mode>();

	private final String name;
	private final Integer[][] layers = {{}, {}, {}};
	private boolean blockOnHit = false;
	private boolean colorMode = false;

	public Mode(String name) {
		this.name = name;
	}

	private Mode(String name, Integer[] spreading, Integer[] liquid, boolean blockOnHit, boolean colorMode) {
		this(name);
		layers[0] = aOnWall;
		layers[1] = spreading;
		layers[2] = liquid;
		this.blockOnHit = blockOnHit;
		this.colorMode = colorMode;
	}

	/**
	 * Makes the built-in modes once; Normal, the first, is the default.
	 */
	public static void load() {
		if (modes.isEmpty()) {
			modes.add(new Mode(ChatColor.WHITE + "Normal", new Integer[0], new Integer[0], true, false));
			modes.add(new Mode(ChatColor.GREEN + "Landscape", aGroundItem, aLiquid, false, false));
			modes.add(new Mode(ChatColor.GOLD + "Structure", aBuildItem, aLiquid, false, false));
			modes.add(new Mode(ChatColor.AQUA + "Color", new Integer[0], new Integer[0], true, true));
		}
	}

	/**
	 * The built-in mode of that name, ignoring case and colour codes; null for an unknown or missing
	 * name.
	 */
	public static Mode getMode(String name) {
		for (Mode mode : modes) {
			if (name != null && ChatColor.stripColor(mode.name).equalsIgnoreCase(ChatColor.stripColor(name))) {
				return mode;
			}
		}
		return null;
	}

	public static Mode getDefaultMode() {
		return modes.get(0);
	}

	public Mode addBlockOnHit(boolean add) {
		blockOnHit = add;
		return this;
	}

	public boolean isAddingBlockOnHit() {
		return blockOnHit;
	}

	/**
	 * In colour mode a neighbour must have the same data byte to be taken.
	 */
	public boolean useColorMode() {
		return colorMode;
	}

	public String getName() {
		return name;
	}

	public void addAllFood(HashSet<Integer> food) {
		for (Integer[] layer : layers) {
			for (Integer id : layer) {
				food.add(id);
			}
		}
	}

	public int getLayer(int id) {
		return contains(0, id) ? 0 : contains(2, id) ? 2 : 1;
	}

	public boolean contains(int layer, int id) {
		return in.inArray(id, layers[layer]);
	}
}
