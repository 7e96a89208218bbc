/*
 * Collects three clicked points from the family's player and scans the box they span into the
 * family's member list, adding one NanoMemmory for each block whose type id is not in the family's
 * "-" list. The first two points give the x and z bounds, and the first and third give the y
 * bounds. Filling the third slot makes preRun give the family a start location and run a first
 * pass. Later calls to run resume from a saved cursor until one pass ends within the time budget
 * and isCompleted becomes true.
 */
package com.mitetro.nanobot.blueprint;

import com.mitetro.nanobot.Nanobot;
import com.mitetro.nanobot.in;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class NanoSelect
{
	private NanoFamily myFamily;
	
	/**
	 * Slots are filled in click order: 0 and 1 are opposite corners and 2 sets the height.
	 */
	private Location 	select[]		= new Location[3];
	/**
	 * Per-run time budget, compared against differences of System.currentTimeMillis, so it is in
	 * milliseconds; read once when the class loads.
	 */
	public static long	breakTime 		= Nanobot.settings.readInteger("settings.scan.time");
	private boolean 	completed 		= false;
	
	private int x, y, z;
	private int x2 					= 1;
	private int y2;
	private int z2;
	
	/**
	 * Resume cursor, saved on every step. y3 holds y after its increment, so the next run's first
	 * read is the block right above the last one scanned.
	 */
	private int x3;
	private int y3;
	private int z3;

	/**
	 * Minimum corner of the box, used to rewind the inner loops to the start of each column and
	 * row.
	 */
	private int x4;
	private int y4;
	private int z4;
	
	private Integer	doNotScan[];
	
	public NanoSelect(NanoFamily nanoFamily) { this.myFamily = nanoFamily; this.doNotScan = nanoFamily.getSpecialBlocks("-"); }
	
	public void addLoction(Location location)
	{
		Player player = this.myFamily.getPlayer();
		
		// Only the first empty slot is filled; once all three are set, further clicks change
		// nothing.
		for(int i = 0; i < this.select.length; i++)
		{
			if (this.select[i] == null)
			{
				this.select[i] = location.clone();
				this.preRun();
				
				switch (i)
				{
				case 0: player.sendMessage("Point 1 selected");
					break;
				case 1: player.sendMessage("Point 2 selected");
					break;
				case 2: player.sendMessage("Height Set. Scanning!");					
					break;
				}
				
				break;
			}
		}
	}
	
	public boolean isCompleted() { return this.completed; }
	
	private void resetXYZ()
	{		
		this.x	= Math.min(this.select[0].getBlockX(), this.select[1].getBlockX());
		this.x2	= Math.max(this.select[0].getBlockX(), this.select[1].getBlockX());
		
		// Height comes from points 0 and 2, so the third click can lie anywhere in x and z.
		this.y	= Math.min(this.select[0].getBlockY(), this.select[2].getBlockY());
		this.y2	= Math.max(this.select[0].getBlockY(), this.select[2].getBlockY());
		
		this.z	= Math.min(this.select[0].getBlockZ(), this.select[1].getBlockZ());
		this.z2	= Math.max(this.select[0].getBlockZ(), this.select[1].getBlockZ());
	}
	
	private void preRun()
	{
		// Acts only when the click that fills the last slot arrives; the family's start location
		// marks whether the scan was already set up.
		if (this.select[0] != null && this.select[1] != null &&  this.select[2] != null)
		{
			if (this.myFamily.getStartLocation() == null)
			{
				this.resetXYZ();
				
				this.x3 = this.x;
				this.z3 = this.z;
				this.y3 = this.y;
				
				this.x4 = this.x;
				this.z4 = this.z;
				this.y4 = this.y;
				
				this.myFamily.setStartLocation(this.select[0]);
			
				this.run();			
			}
			
			// The task starts whenever all three points are set, including when a start location
			// already existed and no pass ran here.
			Nanobot.startTask();
		}
	}
	
	public void run()
	{
		this.resetXYZ();
		
		ArrayList<NanoMemmory> members = this.myFamily.getMembers();
		long time = System.currentTimeMillis();
		boolean run = true;
		
		// Resume from the position where the previous run stopped
		this.x = this.x3;
		this.y = this.y3;
		this.z = this.z3;
		
		while (this.x <= this.x2 && run)
		{
			while (this.z <= this.z2 && run)
			{
				while (this.y <= this.y2 && run)
				{
					// y is raised before the read, so the block taken is at y - 1; with y = 64 and
					// y2 = 66 the loop reads 64, 65 and 66 and leaves y at 67.
					this.y++;
					
					this.x3 = this.x;
					this.y3 = this.y;
					this.z3 = this.z;
					
					long elapsed	= (System.currentTimeMillis() - time);
					Block block 	= this.myFamily.getWorld().getBlockAt(this.x, this.y - 1, this.z);
					
					if (!in.inArray(block.getTypeId(), doNotScan))
					{
						members.add(new NanoMemmory(this.myFamily, block));
					}
					
					// The check comes after the add, so every run scans at least one block even
					// when breakTime is zero.
					if (elapsed > breakTime)
					{
						run = false;
						break;
					}
				}
				
				this.y = this.y4;
				this.z++;
			}
			
			this.z = this.z4;
			this.x++;
		}
		
		this.x = this.x4;
		
		// run stays true only when every loop ended on its bounds, meaning the whole box has been
		// read.
		if (run)
		{
			this.completed = true;
		}
	}
}
