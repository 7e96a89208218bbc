/*
 * Records one block of a NanoFamily as its type id, data byte and X/Y/Z offset from the family's
 * start location, and turns that offset back into a world location on demand. setFamily has to run
 * before setBlock, getLocation, getStartLocation or getWorld, because each of them reads the
 * family.
 */
package com.mitetro.nanobot.blueprint;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public abstract class Nano {

	private NanoFamily myFamily = null;

	private int typeId;
	private int layer = 0;
	private byte byteId = 0;

	private double x,y,z;
	
	public void setFamily(NanoFamily f){
		myFamily = f;
	}
	
	public void setBlock(Block b){
		byteId = b.getData();
		typeId = b.getTypeId();
		x = b.getX()-getStartLocation().getX();
		y = b.getY()-getStartLocation().getY();
		z = b.getZ()-getStartLocation().getZ();	
		// The layer comes from the family's mode for this type id and is fixed when the block is
		// captured; a later setTypeId does not recompute it.
		layer = myFamily.getMode().getLayer(typeId);
	}
	
	public NanoFamily getFamily(){
		return myFamily;
	}
	
	public Location getLocation(){
		Location l = myFamily.getStartLocation().clone();			
		l.setX(l.getX()+x);
		l.setY(l.getY()+y);
		l.setZ(l.getZ()+z);
		return l;
	}
	
	public Location getStartLocation(){
		return myFamily.getStartLocation();
	}
	
	public Integer getLayer(){
		return layer;
	}
	
	public void setTypeId(int id){
		this.typeId = id;	
	}
	
	public void setByte(byte b){
		this.byteId = b;
	}
	
	public int getTypeId(){	
		return typeId;
	}
	
	public byte getByte(){	
		return byteId;
	}
	
	public World getWorld(){
		return myFamily.getWorld();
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
	
	public double getX(){
		return x;
	}
	
	public double getY(){
		return y;
	}
	
	public double getZ(){
		return z;
	}
}
