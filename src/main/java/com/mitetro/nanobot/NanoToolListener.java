/*
 * Turns configured hand items into tools that run a plugin command and then act as a block click.
 * Item type ids are mapped to tool names in a static map, which loadAllTools fills from config and
 * which every listener instance shares. On an interaction, the held item must be a tool, the
 * player must be allowed, and the durability must match the tool's configured damage. The config
 * entry for the click side, and for whether the player already has a family, then picks the
 * command to run. After that the fake click either starts a scan from the clicked block, or uses
 * up a pending NEWLOCATION order.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.blueprint.NanoSearch;
import com.mitetro.nanobot.commands.NanobotCommand;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.ItemStack;

public class NanoToolListener extends PlayerListener {
	
	/**
	 * Keyed by item type id; the value is the tool's config name. Two tools with the same id leave
	 * only the later one.
	 */
	private static HashMap<Integer, String> tools = new HashMap<Integer, String>();
	
	public static int getToolsNumber() {
		return tools.size();
	}
	
	
	/**
	 * The map is cleared first, so a reload keeps only the tools listed now. A tool is kept only
	 * if its id is positive and Material knows it.
	 */
	public static void loadAllTools(Config c) {
		tools.clear();
		List<String> list = c.readStringList("tools");
		
		if (list == null || list.isEmpty()) {
			return;
		}
		
		for (String tool : list) {
			Integer id = c.readInteger("tools." + tool + ".id");
			if (id > 0 && Material.getMaterial(id) != null) {
				tools.put(id, tool);
			}
		}
	}
	
	public String getTool(Integer i) {
		if (tools.containsKey(i)) {
			return tools.get(i);
		} else {
			return null;
		}
	}
	
	/**
	 * NanoFamily.get runs here, after the noNano command has already run, not when the event first
	 * arrived.
	 */
	private void fakeBlockClick(Player p, Block b) {
		NanoFamily f = NanoFamily.get(p);
		fakeBlockClick(f, p, b);
	}
	
	/**
	 * Will do the same as if the player had clicked on the block, but without checking anything.
	 */
	private void fakeBlockClick(NanoFamily playerFamily, Player player, Block block) {
		// A null start location means no scan has been made yet. The clicked block becomes the
		// food and the search seed. The task starts only if the scan found members.
		if (playerFamily.getStartLocation() == null) {
			playerFamily.setFood(block);
			playerFamily.setStartLocation(block.getLocation());
			playerFamily.getPreMembers().add(new NanoSearch(playerFamily, block));
			
			player.sendMessage("Scanning!");
			playerFamily.run();
			if (playerFamily.getMembers().size() != 0) {
				Nanobot.startTask();
			}
		} else {
			// If the first pending order is NEWLOCATION, the click consumes that order and sets the
			// place location one block above the clicked block.
			if (playerFamily.getOrders().size() != 0 && playerFamily.getOrders().get(0).getOrder() == NanoOrder.NEWLOCATION) {
				Location l = block.getLocation();
				l.setY(l.getY() + 1);
				playerFamily.setPlaceLocation(l);
				playerFamily.getOrders().remove(0);
			}
		}
	}
	
	public void onPlayerInteract(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		final ItemStack item = player.getItemInHand();
		String tool = getTool(item.getTypeId());
		final Config yml = Nanobot.yml;
		
		if (tool == null || !Nanobot.playerIsAllowed(player)) {
			return;
		}
		
		int damage = yml.readInteger("tools." + tool + ".damage");

		// A configured damage of -1 accepts any durability. Otherwise it must match exactly:
		// damage 3 passes only for durability 3.
		if (damage == item.getDurability() || damage == -1) {
			final Block block = event.getClickedBlock();
			
			NanoFamily f = NanoFamily.get(player);
			
			// f is read once, before any command runs. So for one click only one of the noNano and
			// nano branches can fire, even if the first command creates a family.
			if (event.getAction() == Action.LEFT_CLICK_BLOCK) { 	
				String command = yml.readString("tools." + tool + ".left.noNano");
				
				if (command != null && f == null) {
					// The command string is split on single spaces into arguments.
					NanobotCommand.run(player, command.split(" "));
					fakeBlockClick(player, block);
					event.setCancelled(true);
				}
				
				String commandNano = yml.readString("tools." + tool + ".left.nano");
				
				if (commandNano != null && f != null) {
					NanobotCommand.run(player, commandNano.split(" "));
					fakeBlockClick(f, player, block);
					event.setCancelled(true);
				}
			}
			
			if (event.getAction() == Action.RIGHT_CLICK_BLOCK) { 	
				String command = yml.readString("tools." + tool + ".right.noNano");
				
				if (command != null && f == null) {
					NanobotCommand.run(player, command.split(" "));
					fakeBlockClick(player, block);
					event.setCancelled(true);
				}
				
				String commandNano = yml.readString("tools." + tool + ".right.nano");
				
				if (commandNano != null && f != null) {
					NanobotCommand.run(player, commandNano.split(" "));
					fakeBlockClick(f, player, block);
					event.setCancelled(true);
				}
			}
		}
	}
}
