/*
 * Flood-fills outward from a family's start block. Each Nano stores its block's type and offset
 * from the start, and its constructor registers a NanoMemmory with the family, marks the offset as
 * visited and joins the member list. scan() looks at unvisited neighbours and queues a new Nano in
 * preMembers for each one whose type matches the family's food, until the member cap is reached.
 */
package com.mitetro.nanobot;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class Nano {
	//All 26 neighbouring offsets, diagonals included
	public static final int[][] MoveToAll = { 
		{-1, -1, -1}, {-1, -1, 0}, {-1, -1, 1},
		{-1,  0, -1}, {-1,  0, 0}, {-1,  0, 1},
		{-1,  1, -1}, {-1,  1, 0}, {-1,  1, 1},
		{ 0, -1, -1}, { 0, -1, 0}, { 0, -1, 1},
		{ 0,  0, -1},              { 0,  0, 1},
		{ 0,  1, -1}, { 0,  1, 0}, { 0,  1, 1},
		{ 1, -1, -1}, { 1, -1, 0}, { 1, -1, 1},
		{ 1,  0, -1}, { 1,  0, 0}, { 1,  0, 1},
		{ 1,  1, -1}, { 1,  1, 0}, { 1,  1, 1}
	};
	//The six face neighbours only
	public static final int[][] MoveTo = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
	private NanoFamily myFamily;
	private double x;
	private double y;
	private double z;
	private Integer typeId;
	private Integer spreadType = NanoFamily.spreadYes;
	/**
	 * The family's start location must already be set, since offsets are taken from it. The
	 * visited key is built from double offsets, such as 1.0|0.0|-2.0, which is the same text
	 * hasBeenThere(double, double, double) builds, so both must keep this format.
	 */
	public Nano(NanoFamily family, Block block) {
		myFamily = family;
		typeId = block.getTypeId();
		x = block.getX() - family.getStartLocation().getX();
		y = block.getY() - family.getStartLocation().getY();
		z = block.getZ() - family.getStartLocation().getZ();
		NanoMemmory m = new NanoMemmory(myFamily, block, this);
		// This runs after typeId is assigned, because getSpreadType reads the type through
		// getTypeId.
		spreadType = NanoFamily.getSpreadType(this);
		m.setLayer(spreadType);
		myFamily.addHasBeenThere(x + "|" + y + "|" + z);
		myFamily.getMembers().add(m);
	}
	public Location getLocation() {
		Location l = myFamily.getStartLocation().clone();
		l.setX(l.getX() + x);
		l.setY(l.getY() + y);
		l.setZ(l.getZ() + z);
		return l;
	}
	public Block getBlock() {
		return myFamily.getWorld().getBlockAt(getLocation());
	}
	public void scan() {
		// Blocks whose type is in the spreadNo food row, or whose type is 7, never spread.
		if (isAllowed(typeId, myFamily.getFood(NanoFamily.spreadNo)) || typeId == 7) {return;}
		int[][] move = MoveToAll;
		if (myFamily.getSpecialSetting("-diagonal")) {move = MoveTo;}
		for (int[] mv : move) {
			// Each new Nano adds itself to members in its constructor, so this cap counts every
			// block found so far. Once it is reached, the scan returns.
			if (myFamily.getAmount() > myFamily.getMembers().size()) {
				if (!myFamily.hasBeenThere(mv[0] + x, mv[1] + y, mv[2] + z)) {
					Location l = getLocation();
					l.setX(l.getX() + mv[0]);
					l.setY(l.getY() + mv[1]);
					l.setZ(l.getZ() + mv[2]);
					Block next = l.getWorld().getBlockAt(l);
					// Self-spreading Nanos only move into types from their own food row. All
					// others accept a type from any row.
					if ( (!(spreadType == NanoFamily.spreadSelf) && isAllowed(next.getTypeId(), myFamily.getFood())) ||
						 ((spreadType == NanoFamily.spreadSelf) && isAllowed(next.getTypeId(), myFamily.getFood(spreadType)))) {
						// With neither -up nor +down, only blocks at or above the start level are
						// taken. +down alone allows every level, -up alone keeps only the start
						// level, and -up with +down allows the start level and below.
						if ((l.getBlockY() >= myFamily.getStartLocation().getBlockY()) && (!myFamily.getSpecialSetting("-up"))) {
							myFamily.getPreMembers().add(new Nano(myFamily, next));
						} else if ((l.getBlockY() <= myFamily.getStartLocation().getBlockY()) && (myFamily.getSpecialSetting("+down"))) {
							myFamily.getPreMembers().add(new Nano(myFamily, next));
						} else if ((l.getBlockY() == myFamily.getStartLocation().getBlockY()) && (myFamily.getSpecialSetting("-up"))) {
							myFamily.getPreMembers().add(new Nano(myFamily, next));
						}
					}
				}
			} else {
				return;
			}
		}
	}
	public static boolean isAllowed(Integer typeId, Integer[][] aMaterialId) {
		if (aMaterialId == null) {return false;}
		for(Integer[] aMI : aMaterialId) {
			if(aMI != null && isAllowed(typeId, aMI)) {
				return true;
			}
		}
		
		return false;
	}
	public static boolean isAllowed(Integer id, Integer[] aMaterialId) {
		if (aMaterialId == null) {return false;}
		for(Integer mId : aMaterialId) {
			// == covers the case of two nulls. equals is needed because == on Integer objects
			// compares references.
			if(id == mId || (id != null && id.equals(mId))) { return true; }
		}
		
		return false;
	}
	public double getX() {return x;}
	public double getY() {return y;}
	public double getZ() {return z;}
	public Integer getTypeId() {
		return typeId;
	}
}
