/*
 * Records one block as data and puts it back into the world later. The record holds the block's
 * type id, data byte, offset from its family, any sign lines and any container contents. A record
 * is built from a live block, or from a saved line followed by setExtraData. getData writes it
 * back out as "~"-separated text in the order those two read it. changeBlock places it at an
 * anchor location plus the offset, and first writes the current block to the family's undo array.
 */
package com.mitetro.nanobot;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class NanoMemmory {
	
	private Integer typeId;
	private Integer layer = NanoFamily.spreadYes;
	double x;	   // offset from the family's location
	double y;	   // offset from the family's location
	double x2;
	double y2;
	double z;	   // offset from the family's location
	double z2;
	private byte blockData;
	private String lines[] = null; //- only used if the block is a sign
	private ItemStack items[] = null; //- only used if the block is a container
	private NanoFamily myFamily;
	
	/**
	 * The offsets come from the nano's coordinates, not from the block's. Sign lines are cloned,
	 * so the stored array is separate from the sign's own array.
	 */
	public NanoMemmory(NanoFamily family, Block block, Nano nano) {
		typeId = block.getTypeId();
		blockData = block.getData();
		x2 = x = nano.getX();
		y2 = y = nano.getY();
		z2 = z = nano.getZ();
		myFamily = family;
	
		if (block.getState() instanceof Sign) {
			Sign sign = (Sign) block.getState();
			lines = sign.getLines().clone();
		}
		
		final Inventory inv = tr.getBlockInventory(block);
		
		if (inv != null) {
			items = inv.getContents();
		}
	}
	
	/**
	 * sBlock must have at least five entries, in the order of getData's first line: type, data, x,
	 * y, z. For example, "35~14~2~0~-1" split on "~" gives type 35, data 14 and offset (2,0,-1).
	 * Unparsable fields fall back to -1 for the type and 0 for the rest.
	 */
	public NanoMemmory(NanoFamily family, String[] sBlock) {
		myFamily = family;
		typeId = tr.strToInt(sBlock[0], -1);
		blockData = tr.strToByte(sBlock[1], (byte) 0);
		x2 = x = tr.strToInt(sBlock[2], 0);
		y2 = y = tr.strToInt(sBlock[3], 0);
		z2 = z = tr.strToInt(sBlock[4], 0);
	}
	
	public void setExtraData(String data) {
		// String.split drops trailing empty strings, so a sign line "a~b~c~d~" gives four parts. A
		// container line from getData has three fields per slot, so any container with two or more
		// slots is longer than four parts.
		String[] raw = data.split("\\~");
		
		// up to four parts are sign lines, anything longer is container contents
		if (raw.length <= 4) {
			lines = raw; 
		} else {
			items = tr.StrToContents(data);
		}
	}
	
	/**
	 * The location is cloned so the caller's anchor is not moved. For example, anchor (100,64,200)
	 * plus offset (2,0,-1) gives (102,64,199).
	 */
	public Location getLocation(Location location) {
		final Location l = location.clone();
		l.setX(l.getX() + x);
		l.setY(l.getY() + y);
		l.setZ(l.getZ() + z);
		
		return l;
	}
	
	public double getX() {
		return this.x;
	}
	public double getY() {
		return this.y;
	}
	public double getZ() {
		return this.z;
	}

	public void setX(double setX) {
		this.x = setX;
	}
	public void setY(double setY) {
		this.y = setY;
	}
	public void setZ(double setZ) {
		this.z = setZ;
	}
	
	public Integer getTypeId() {
		return typeId;
	}
	
	/**
	 * Offsets are cast to int, which truncates toward zero: 2.7 becomes 2 and -1.5 becomes -1.
	 * Every sign line and every slot field ends with "~". An empty slot is written as "0~0~0~", so
	 * slot positions are kept.
	 */
	public String getData() {
		String data = typeId + "~" + blockData + "~" + (int) x + "~" + (int) y + "~" + (int) z + Nanobot.newLine;
		
		if (lines != null) {
			for (String s : lines) {
				data += s + "~";
			}
			data += Nanobot.newLine;
		}
		
		if (items != null) {
			for (ItemStack item : items) {
				if (item != null) {
					data += item.getTypeId() + "~" + item.getAmount() + "~" + item.getDurability() + "~";
				} else {
					data += "0~0~0~";
				}
			}
			data += Nanobot.newLine;
		}
		
		return data;
	}
	
	public void setLines(String[] newLines) {
		lines = newLines.clone();
	}
	
	public void setLayer(Integer set) {
		this.layer = set;
	}
	
	public Integer getLayer() {
		return this.layer;
	}
	
	/**
	 * The block is set to materialId, not to the stored typeId, while the stored data byte is
	 * reused. Any exception is printed and not rethrown, so a failure part-way can leave the block
	 * only partly changed.
	 */
	public void changeBlock(Location location, Integer materialId) {
		// bedrock is never changed
		if(typeId != 7) {
			try {
				final Block block = location.getWorld().getBlockAt(getLocation(location));
				
				final byte[] b = tr.blockToSaveData(block).getBytes();
				// This is written before any change, so the undo record holds the block as it was.
				myFamily.getUndoArray().write(b);
				
				final Inventory blockInv = tr.getBlockInventory(block);
				if (blockInv != null) blockInv.clear();

				block.setTypeId(materialId);
				block.setData(blockData);
				
				if (lines != null && block.getState() instanceof Sign) {
					Sign s = (Sign) block.getState();
					
					for (int i = 0; i < lines.length; i++) {
						s.setLine(i, lines[i]);
					}
					s.update();
				}
				
				// The inventory is looked up again because the block's type changed above, and the
				// earlier lookup was for the old block.
				final Inventory inv = tr.getBlockInventory(block);
				
				if (items != null && inv != null) {
					inv.setContents(items);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setByte(byte b) {
		blockData = b;
	}
	
	/**
	 * The byte is sign-extended, so a negative stored value stays negative as an int.
	 */
	public int getByte() {
		return blockData;
	}
}
