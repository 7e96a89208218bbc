/*
 * Cancels block physics at any location a NanoFamily reports having been at, checking families in
 * turn and stopping at the first match.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;

import org.bukkit.Location;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPhysicsEvent;

public class NanoPhysicsListener extends BlockListener {

	public void onBlockPhysics(BlockPhysicsEvent event) {
		Location l = event.getBlock().getLocation();
		for(NanoFamily f: NanoFamily.getAll()){
			if(f.hasBeenThere(l.getX(), l.getY(), l.getZ())){
				event.setCancelled(true);
				break;
			}
		}
	}
}
