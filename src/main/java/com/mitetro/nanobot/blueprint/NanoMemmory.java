/*
 * Snapshot of one block as an offset from the family's start location, with sign text and
 * container contents when present. It is built from a live block during a scan or from a saved
 * line, serialized back by getData(), and changeBlock() writes it into the world after logging the
 * old block to the family's undo buffer.
 */
package com.mitetro.nanobot.blueprint;

import com.mitetro.nanobot.Nanobot;
import com.mitetro.nanobot.tr;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class NanoMemmory extends Nano {
	/**
	 * Offset copied at construction; getLocation() adds it to the start location.
	 */
	private double x2, y2, z2;
	private String[] lines = null;
	private ItemStack[] items = null;

	public NanoMemmory(NanoFamily family, Block block) {
		setFamily(family);
		setBlock(block);
		x2 = getX();
		y2 = getY();
		z2 = getZ();
		if (block.getState() instanceof Sign) {
			Sign sign = (Sign) block.getState();
			lines = sign.getLines().clone();
		}
		Inventory inv = tr.getBlockInventory(block);
		if(inv != null) {
			items = inv.getContents();
		}
	}

	public NanoMemmory(NanoFamily family, String[] sBlock) {
		setFamily(family);
		// Fields 0 to 4 are type, byte, x, y, z, falling back to -1, the current byte and 0; a
		// shorter array throws.
		setTypeId(tr.strToInt(sBlock[0], -1));
		setByte(tr.strToByte(sBlock[1], getByte()));
		setX(tr.strToInt(sBlock[2], 0));
		setY(tr.strToInt(sBlock[3], 0));
		setZ(tr.strToInt(sBlock[4], 0));
		x2 = getX();
		y2 = getY();
		z2 = getZ();
	}

	public void setExtraData(String data) {
		String[] raw = data.split("\\~");
		// getData() ends sign lines with '~', which split drops, so four lines give four fields;
		// inventories write three fields per slot, so two slots already give six and go to
		// StrToContents.
		if (raw.length <= 4) {
			lines = raw;
		}
		else {
			items = tr.StrToContents(data);
		}
	}

	@Override
	public Location getLocation() {
		Location l = getStartLocation().clone();
		l.setX(l.getX() + this.x2);
		l.setY(l.getY() + this.y2);
		l.setZ(l.getZ() + this.z2);
		return l;
	}

	public Location getLocation(Location location) {
		Location l = location.clone();
		l.setX(l.getX() + getX());
		l.setY(l.getY() + getY());
		l.setZ(l.getZ() + getZ());
		return l;
	}

	public String getData() {
		// Coordinates are cut to int, so fractional offsets are lost.
		String data = this.getTypeId() + "~" + this.getByte() + "~" + (int) this.getX() + "~"
				+ (int) this.getY() + "~" + (int) this.getZ() + Nanobot.newLine;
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
				}
				else {
					data += "0~0~0~";
				}
			}
			data += Nanobot.newLine;
		}
		return data;
	}

	public void setLines(String[] r) {
		lines = r.clone();
	}

	public void changeBlock(Location location, Integer materialId) {
		try {
			Block block = this.getWorld().getBlockAt(location);
			// The block's current state goes into the undo buffer before any change.
			byte[] b = tr.blockToSaveData(block).getBytes();
			this.getFamily().getUndoArray().write(b);
			Inventory blockInv = tr.getBlockInventory(block);
			if (blockInv != null) {
				// Old contents are emptied before the type changes.
				blockInv.clear();
			}
			block.setTypeId(materialId);
			block.setData(this.getByte());
			if (lines != null && block.getState() instanceof Sign) {
				Sign s = (Sign) block.getState();
				for (int i = 0; i < lines.length; i++) {
					s.setLine(i, lines[i]);
				}
				s.update();
			}
			Inventory inv = tr.getBlockInventory(block);
			if (items != null && inv != null) {
				inv.setContents(items);
			}
		}
		catch (Exception e) {
			// Any failure is printed and swallowed, so the caller gets no signal.
			e.printStackTrace();
		}
	}
}
