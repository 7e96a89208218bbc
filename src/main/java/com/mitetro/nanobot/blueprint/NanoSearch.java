/*
 * Flood-fill node: constructing one records a NanoMemmory snapshot of its block in the family and
 * marks the position visited, so a block is queued at most once. scan() looks at the 26
 * surrounding blocks, or 6 with "-diagonal", and queues neighbours into the family's preMembers
 * when the mode, food list, colour match, member cap and vertical rules allow.
 */
package com.mitetro.nanobot.blueprint;

import com.mitetro.nanobot.Mode;
import com.mitetro.nanobot.Nanobot;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class NanoSearch extends Nano {

	// offsets to all 26 neighbouring blocks
	public static final int[][] MoveToAll = {
	{ -1, -1, -1 },
	{ -1, -1, 0 }, { -1, -1, 1 }, { -1, 0, -1 }, { -1, 0, 0 },
	{ -1, 0, 1 }, { -1, 1, -1 }, { -1, 1, 0 }, { -1, 1, 1 },
	{ 0, -1, -1 }, { 0, -1, 0 }, { 0, -1, 1 }, { 0, 0, -1 },
	{ 0, 0, 1 }, { 0, 1, -1 }, { 0, 1, 0 }, { 0, 1, 1 },
	{ 1, -1, -1 },
	{ 1, -1, 0 }, { 1, -1, 1 }, { 1, 0, -1 }, { 1, 0, 0 },
	{ 1, 0, 1 }, { 1, 1, -1 }, { 1, 1, 0 }, { 1, 1, 1 } };

	// offsets to the 6 directly adjacent blocks
	public static final int[][] MoveTo = { { 1, 0, 0 }, { -1, 0, 0 },
			{ 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };

	@SuppressWarnings("deprecation")
	public NanoSearch(NanoFamily family, Block block) {
		setFamily(family);
		setBlock(block);
		final NanoMemmory m = new NanoMemmory(family, block);
		final Location l = block.getLocation();
		// Key must match NanoFamily.hasBeenThere's "x|y|z" double format.
		family.addHasBeenThere(l.getX() + "|" + l.getY() + "|" + l.getZ());
		family.getMembers().add(m);
	}

	public Block getBlock() {
		// Fetched from the world on each call.
		return getWorld().getBlockAt(this.getLocation());
	}

	public void scan() {
		NanoFamily family = this.getFamily();
		Mode mode = family.getMode();

		// A block in the mode's layer-0 list halts expansion unless it is whitelisted food.
		if (mode.contains(0, this.getTypeId()) && !this.getFamily().isFood(this.getTypeId())) {
			return;
		}
		int[][] move = MoveToAll;
		// Default is all sites
		if (family.getSpecialSetting("-diagonal")) {
			move = MoveTo;
		}
		
		// Layer 2 follows the mode's layer-2 list and layer 1 follows food; other values queue
		// nothing.
		Integer layer = mode.getLayer(this.getTypeId());
		// a "+<id>" special command forces layer 1
		if (this.getFamily().getSpecialSetting("+" + this.getTypeId())) {
			layer = 1;
		}

		for (int[] mv : move) {
			Location l = this.getLocation();
			l.setX(l.getX() + mv[0]);
			l.setY(l.getY() + mv[1]);
			l.setZ(l.getZ() + mv[2]);

			// not visited yet and within the limit
			if (family.getAmount() > family.getMembers().size()
					&& !family.hasBeenThere(l.getX(), l.getY(), l.getZ())) {
				Block next = l.getWorld().getBlockAt(l);
				final int nextId = next.getTypeId();
				// the block is allowed
				if (!Nanobot.forbiddenMaterial.contains(next.getTypeId())) {
					// In colour mode the neighbour's data byte must equal this block's.
					if (!mode.useColorMode() || next.getData() == this.getByte()) {
						// we add the edit
						if (layer == 2 && mode.contains(layer, nextId)
								|| layer == 1 && this.getFamily().isFood(nextId)) {
							// With start y 64: by default y 64 and above pass; "-up" keeps only y
							// 64; "+down" also admits y 64 and below.
							if (l.getBlockY() >= this.getStartLocation()
									.getBlockY()
									&& !family.getSpecialSetting("-up")) {
								family.getPreMembers()
										.add(new NanoSearch(family, next));
							} else if (l.getBlockY() <= this.getStartLocation()
									.getBlockY()
									&& family.getSpecialSetting("+down")) {
								family.getPreMembers()
										.add(new NanoSearch(family, next));
							} else if (l.getBlockY() == this.getStartLocation()
									.getBlockY()
									&& family.getSpecialSetting("-up")) {
								family.getPreMembers().add(
										new NanoSearch(family, next));
							}
						}
					}
				}
			}
		}
	}
}
