/*
 * Handles a command from a player who already has a nanobot family. It queues copy or remove
 * orders on that family, rotates the family's structure on the spot, or cancels. It returns false
 * for any command it does not handle.
 */
package com.mitetro.nanobot.commands;

import com.mitetro.nanobot.NanoOrder;
import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.in;
import com.mitetro.nanobot.tr;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class NanoCommandNano
{
	public static boolean run(Player player, String[] command, String[] sCommand, NanoFamily nanoFamily)
	{
		// Copy is accepted only while nothing is queued; otherwise it falls through and returns
		// false.
		if (command[0].equalsIgnoreCase("copy") && nanoFamily.getOrders().size() == 0)
		{
			player.sendMessage("Click where you want the structure");
			
			nanoFamily.addOrder(NanoOrder.NEWLOCATION);

			// Placement runs in phases 1, 2, 0, and removal runs in the reverse order 0, 2, 1.
			nanoFamily.addOrder(NanoOrder.BUILD, 1);
			nanoFamily.addOrder(NanoOrder.BUILD, 2);
			nanoFamily.addOrder(NanoOrder.BUILD, 0);
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("remove"))
		{
			nanoFamily.addOrder(NanoOrder.REMOVE, 0);
			nanoFamily.addOrder(NanoOrder.REMOVE, 2);
			nanoFamily.addOrder(NanoOrder.REMOVE, 1);
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("rotate"))
		{
			// A non-number becomes 900, which is not in the allowed list and is refused; 360 gives
			// four quarter turns and 0 gives none.
			int rotate = tr.strToInt(command[1], 900);
			
			if (!tr.inArrayInteger(rotate, new int[] {0,90,180,270,360}))
			{
				player.sendMessage(ChatColor.RED + "You can only rotate 90, 180 or 270 degrees");
				return true;
			}
			
			for(int i = 0; i < (rotate /90); i++)
			{
				// Unlike the queued ROTATE90 orders, the turns are applied to the family at once.
				in.rotate(nanoFamily, 90);
			}
			
			player.sendMessage("Structure rotated");
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("cancel"))
		{
			// With nothing queued, cancel only queues a CANCEL order and keeps the family.
			if (nanoFamily.getOrders().size() == 0)
			{
				nanoFamily.getOrders().clear();
				nanoFamily.addOrder(NanoOrder.CANCEL);
				return true;
			}
			
			// Members are cleared before makeUndoFile, so the undo file is written with empty
			// member lists.
			nanoFamily.getPreMembers().clear();
			nanoFamily.getMembers().clear();
			nanoFamily.getOrders().clear();
			
			nanoFamily.makeUndoFile();
			nanoFamily.remove();
			
			player.sendMessage("Nanobot cancelled!");
			
			return true;
		}
		
		return false;
	}
}
