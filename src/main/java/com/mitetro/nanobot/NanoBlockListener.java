/*
 * Maps held item ids to configured tool names and turns player clicks into Nanobot actions. Left
 * clicks with the select tool record selection points. Left clicks with an empty hand go to
 * fakeBlockClick, which either starts a scan from the clicked block or answers a pending
 * NEWLOCATION order. A click with a configured tool of matching damage looks up a command under
 * tools.<tool>.<left|right>.<nano|noNano>, runs it through NanobotCommand, then handles the block
 * like an empty-hand click.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.blueprint.NanoSearch;
import com.mitetro.nanobot.commands.NanobotCommand;

import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.ItemStack;

public class NanoBlockListener extends PlayerListener {
	/**
	 * Item id that marks selection clicks; onEnable loads it from tools.selectTool, and any value
	 * of zero or below turns selection off.
	 */
	public static Integer selectTool = 0;
	private static HashMap<Integer, String> tools = new HashMap<Integer, String>();
	public static int getToolsNumber(){
		return tools.size();
	}
	public static void loadAllTools(Config config){
		tools.clear();
		List<String> list = config.readStringList("tools");
		if(list == null || list.isEmpty()){
			return;
		}
		// Ids of zero or below, or unknown to Material, are dropped, and a later tool with the
		// same id replaces the earlier name.
		for(String tool : list){
			Integer id = config.readInteger("tools." + tool + ".id");
			if(id > 0 && Material.getMaterial(id)!=null){
				tools.put(id,tool);
			}
		}
	}
	public String getTool(Integer toolId){
		return tools.containsKey(toolId)?tools.get(toolId):null;
	}

	private boolean fakeBlockClick(Player player, Block block){
		NanoFamily nano = NanoFamily.get(player);
		return fakeBlockClick(nano, player, block);
	}
	private boolean fakeBlockClick(NanoFamily playerFamily, Player player, Block block){
		if(Nanobot.forbiddenMaterial.contains(block.getTypeId())){
			player.sendMessage(ChatColor.RED + "That material is forbidden");
			return true;
		}
		// With no start location no scan has begun, so the clicked block becomes the food type and
		// the seed of the search, which runs at once on this thread; the repeating task starts
		// only if the scan found members.
		if(playerFamily.getStartLocation() == null){ //new event 
			playerFamily.setFood(block);
			playerFamily.setStartLocation(block.getLocation());
			playerFamily.getPreMembers().add(new NanoSearch(playerFamily, block));
			player.sendMessage("Scanning!");
			playerFamily.run();
			if(playerFamily.getMembers().size() != 0){
				Nanobot.startTask();
			}
			return true;
		} else 
			if (playerFamily.getOrders().size() != 0 && playerFamily.getOrders().get(0).getOrder() == NanoOrder.NEWLOCATION){ //location change
				// The place location is one above the clicked block, so a click at y 64 gives y
				// 65, while snow keeps its own y. The NEWLOCATION order is then removed from the
				// head of the queue.
				Location l = block.getLocation().clone();
				if(block.getType() != Material.SNOW){ //place on top of the clicked block, snow is replaced
					l.setY(l.getY()+1);
				}
				playerFamily.setPlaceLocation(l);
				playerFamily.getOrders().remove(0);
				return true;
			}
		return false;
	}

	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Block block = event.getClickedBlock();
		ItemStack item = player.getItemInHand();
		String tool = getTool(item.getTypeId());
		Action action = event.getAction();
		NanoFamily playerFamily = NanoFamily.get(player);
		Config yml = Nanobot.yml;
		if(action == Action.LEFT_CLICK_BLOCK){
			if(selectTool > 0 && playerFamily != null && player.getItemInHand().getTypeId() == selectTool){
				playerFamily.addSelectLocation(block.getLocation());
				event.setCancelled(true);
			}
			if(playerFamily != null && player.getItemInHand().getTypeId() == 0){
				event.setCancelled(fakeBlockClick(playerFamily, player, block));
			}
		}
		if(tool != null && Nanobot.playerIsAllowed(player)){
			int damage = yml.readInteger("tools." + tool + ".damage");
			// Damage -1 accepts any durability. Example key: tool blueprint, right click, no
			// family gives tools.blueprint.right.noNano.
			if( (damage == item.getDurability() || damage == -1) && block != null && block.getType() != Material.AIR ){ //is right tool
				String command = yml.readString("tools." + tool + "."+getActionString(event.getAction())+"."+getNanoKey(playerFamily));
				if(command != null){
					NanobotCommand.run(player, command.split(" "));
					// The one-argument overload looks the family up again after the command has
					// run, instead of reusing playerFamily.
					fakeBlockClick(player, block);
					event.setCancelled(true);
				}
			}
		}
	}
	private String getActionString(Action action){
		return (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR)?"right":"left";
	}
	private String getNanoKey(NanoFamily family){
		return (family == null)?"noNano":"nano";
	}
}
