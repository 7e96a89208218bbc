/*
 * Handles a command from a player who has no running family, or a cancel. Any family the player
 * holds is dropped, and a fresh one is built from the parsed command. Each branch sets the
 * family's mode, its maxAmount limit and its special settings, and queues orders that mostly end
 * in CANCEL. The family is then stored in NanoFamily.nanoFamilys under the player's name; load,
 * undo and fill also start the task straight away. Branches that refuse the input return before
 * storing, so nothing is registered for them.
 */
package com.mitetro.nanobot.commands;

import com.mitetro.nanobot.Mode;
import com.mitetro.nanobot.NanoOrder;
import com.mitetro.nanobot.Nanobot;
import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.blueprint.NanoSearch;
import com.mitetro.nanobot.tr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class NanoCommandNoNano
{
	public static boolean run(Player player, String[] command, String[] sCommand, NanoFamily nanoFamily)
	{
		if (command[0].equalsIgnoreCase("cancel"))
		{
			// A cancel without a family goes on to build a new family; no branch matches "cancel",
			// so it returns false without storing it.
			if (nanoFamily != null)
			{
				player.sendMessage("Nanobot canceled!");
				nanoFamily.remove();
				return true;
			}
		}

		NanoFamily.remove(player);
		
		nanoFamily = new NanoFamily(player, command, sCommand);
		
		if (command[0].equalsIgnoreCase("undo"))
		{
			// Undo data lives at DIR/undo/<world>/<player>.dat as gzip-compressed text read by
			// NanoFamily.load.
			File f = new File(Nanobot.DIR + "undo" + File.separator + player.getWorld().getName() + File.separator + player.getName() + ".dat");
			
			try (FileInputStream file = new FileInputStream(f))
			{
				GZIPInputStream gzip = new GZIPInputStream(file);
				
				Scanner scan = new Scanner(gzip);

				nanoFamily.load(scan);
				
				scan.close();
				gzip.close();
				
				// Reversing the members places the recorded blocks in the opposite order to the
				// one they were stored in.
				Collections.reverse(nanoFamily.getMembers());
				
				nanoFamily.addOrder(NanoOrder.BUILD, 1);
				nanoFamily.addOrder(NanoOrder.BUILD, 2);
				nanoFamily.addOrder(NanoOrder.BUILD, 0);
				nanoFamily.addOrder(NanoOrder.CANCEL);
				
				player.sendMessage("Undoing ^^");
				
				// Unlike load and copy, undo queues no NEWLOCATION order before its other orders.
				nanoFamily.setStartLocation(new Location(player.getWorld(), 0, 0, 0));
				NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
				
				Nanobot.startTask();
			}
			catch(Exception e)
			{
				player.sendMessage(ChatColor.RED + "Nothing to undo");
				e.printStackTrace();
			}
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("load"))
		{
			if (Nanobot.playerHasPermission(player, "nanobot." + command[0]))
			{
				// With no file name given, nothing is loaded and no message is sent.
				if (command[1] != null)
				{
					nanoFamily.setMode(Mode.getDefaultMode());
					
					File f = new File(Nanobot.DIR + "build" + File.separator + command[1] + ".dat");
					
					// The resolved path must lie under the build folder, so a name such as "../x"
					// is refused with the same not-found message.
					if (isInsideFolder(new File(Nanobot.DIR + "build"), f) && f.exists())
					{
						try (FileInputStream file = new FileInputStream(f))
						{
							GZIPInputStream gzip = new GZIPInputStream(file);
							
							Scanner scan = new Scanner(gzip);
	
							nanoFamily.load(scan);
							
							scan.close();
							gzip.close();

							nanoFamily.addOrder(NanoOrder.NEWLOCATION);
							
							nanoFamily.addOrder(NanoOrder.BUILD, 1);
							nanoFamily.addOrder(NanoOrder.BUILD, 2);
							nanoFamily.addOrder(NanoOrder.BUILD, 0);	
							
							nanoFamily.addOrder(NanoOrder.CANCEL);
							
							player.sendMessage(ChatColor.GREEN + "File loaded, click where you want the structure");
							
							// The origin start location is set before the family is stored and the
							// task started, since the NEWLOCATION order waits for the player's
							// click.
							nanoFamily.setStartLocation(new Location(player.getWorld(), 0, 0, 0));
							NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
							
							Nanobot.startTask();
						}
						catch(Exception e)
						{
							player.sendMessage(ChatColor.RED + "Unknown error");
							e.printStackTrace();
						}
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Can't find the file \"" + command[1] + ".dat\"");
					}
				}
			}
			else
			{
				player.sendMessage(ChatColor.RED + "You don't have permission to load files");
			}

			return true;
		}
		else if (command[0].equalsIgnoreCase("remove"))
		{
			// The fallback 10000 is stored first; the word "max" is not a number, so it is
			// replaced by Integer.MAX_VALUE below.
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[2], 10000));
			
			Mode m = Mode.getMode(command[1]);
			if (m == null) { m = Mode.getDefaultMode(); }
			nanoFamily.setMode(m);
			
			if (command[2] != null)
			{	
				if (command[2].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			nanoFamily.addOrder(NanoOrder.REMOVE, 0);
			nanoFamily.addOrder(NanoOrder.REMOVE, 2);
			nanoFamily.addOrder(NanoOrder.REMOVE, 1);
			
			nanoFamily.addOrder(NanoOrder.CANCEL);
			
			// The special setting is set after the orders are queued and before the family is
			// stored.
			nanoFamily.setSpecialSettings(new String[] {"-0"});
			
			NanobotCommand.info(player, nanoFamily);
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("change"))
		{
			int id = -1;
			byte idB = 0;
			
			// A bare id has data 0. "id:data" is split with limit -1, so "35:" still gives an
			// empty second part instead of a one-element array.
			if (command[1] == null || !command[1].contains(":"))
			{
				id = tr.strToInt(command[1], -1);
			}
			else
			{
				String[] str = command[1].split("\\:", -1);
				id = tr.strToInt(str[0], -1);
				
				// The data part is read first as a colour name for this id and, if that yields 0,
				// as a number; an unreadable value stays 0.
				idB = tr.colorToByte(id, str[1], (byte) 0);
				if (idB == 0)
				{
					idB = tr.strToByte(str[1], (byte) 0);
				}
			}
			
			// The same check runs in fill: the id must name a block material that is neither in
			// disallowedMaterial nor bedrock.
			Material material = Material.getMaterial(id);
			
			if (material == null)
			{
				player.sendMessage(ChatColor.RED + "That block don't exists");
				return true;
			}
			if (!material.isBlock())
			{
				player.sendMessage(ChatColor.RED + "That isn't a block");
				return true;
			}
			
			if (Nanobot.disallowedMaterial.contains(id) || id == Material.BEDROCK.getId())
			{
				player.sendMessage(ChatColor.RED + "That material isn't allowed");
				return true;
			}
						
			nanoFamily.setBlockByte(idB);
			nanoFamily.setSetting("change", id);
			// For change, the mode comes from command[2] and the amount from command[3], because
			// command[1] holds the block.
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[3], 10000));
			
			if (command[3] != null)
			{
				if (command[3].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			Mode m = Mode.getMode(command[2]);
			if (m == null) { m = Mode.getDefaultMode(); }
			nanoFamily.setMode(m);
			
			nanoFamily.addOrder(NanoOrder.CHANGE);
			nanoFamily.addOrder(NanoOrder.CANCEL);
			
			NanobotCommand.info(player, nanoFamily);	
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);

			return true;
		}
		else if (command[0].equalsIgnoreCase("fill"))
		{
			int id = tr.strToInt(command[1], -1);
			
			Material material = Material.getMaterial(id);
			
			if (material == null)
			{
				player.sendMessage(ChatColor.RED + "That block don't exists");
				return true;
			}
			if (!material.isBlock())
			{
				player.sendMessage(ChatColor.RED + "That isn't a block");
				return true;
			}
			
			if (Nanobot.disallowedMaterial.contains(id) || id == Material.BEDROCK.getId())
			{
				player.sendMessage(ChatColor.RED + "That material isn't allowed");
				return true;
			}
						
			nanoFamily.setSetting("change", id);
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[2], 10000));
			// Fill ignores the player's mode choice and always uses a fixed Normal mode that adds
			// blocks on hit.
			nanoFamily.setMode(new Mode(ChatColor.WHITE + "Normal").addBlockOnHit(true));
			
			if (command[2] != null)
			{	
				if (command[2].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			nanoFamily.setSpecialSettings(new String[] {"-up","+down","+0","-diagonal"});
			
			nanoFamily.addOrder(NanoOrder.CHANGE);
			nanoFamily.addOrder(NanoOrder.CANCEL);
			
			// The flood starts from the block at the player's feet, which becomes both the food
			// block and the first NanoSearch seed. Because there is no click to wait for, the task
			// starts at once.
			nanoFamily.setStartLocation(player.getLocation());
			
			Block block = player.getWorld().getBlockAt(nanoFamily.getStartLocation());
			nanoFamily.setFood(block);
			
			NanobotCommand.info(player, nanoFamily);
			
			nanoFamily.getPreMembers().add(new NanoSearch(nanoFamily, block));
			
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
			
			Nanobot.startTask();
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("move"))
		{
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[2], 10000));
			if (command[2] != null)
			{
				if (command[2].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			Mode m = Mode.getMode(command[1]);
			if (m == null) { m = Mode.getDefaultMode(); }
			nanoFamily.setMode(m);
			
			// addMessage queues the prompt on the family instead of sending it now.
			nanoFamily.addMessage("Click where you want the structure");
			
			// move is the copy sequence with the removal orders queued between the NEWLOCATION
			// order and the placement orders.
			nanoFamily.addOrder(NanoOrder.NEWLOCATION);
			
			nanoFamily.addOrder(NanoOrder.REMOVE, 0);
			nanoFamily.addOrder(NanoOrder.REMOVE, 2);
			nanoFamily.addOrder(NanoOrder.REMOVE, 1);
							
			nanoFamily.addOrder(NanoOrder.BUILD, 1);
			nanoFamily.addOrder(NanoOrder.BUILD, 2);
			nanoFamily.addOrder(NanoOrder.BUILD, 0);
			
			nanoFamily.addOrder(NanoOrder.CANCEL);
							
			NanobotCommand.info(player, nanoFamily);
							
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("copy"))
		{
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[2], 10000));
			if (command[2] != null)
			{
				if (command[2].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			Mode m = Mode.getMode(command[1]);
			if (m == null) { m = Mode.getDefaultMode(); }
			nanoFamily.setMode(m);
			
			nanoFamily.addMessage("Click where you want the structure");
			
			nanoFamily.addOrder(NanoOrder.NEWLOCATION);
							
			nanoFamily.addOrder(NanoOrder.BUILD, 1);
			nanoFamily.addOrder(NanoOrder.BUILD, 2);
			nanoFamily.addOrder(NanoOrder.BUILD, 0);
			
			nanoFamily.addOrder(NanoOrder.CANCEL);
							
			NanobotCommand.info(player, nanoFamily);
							
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
		
			return true;
		}
		else if (command[0].equalsIgnoreCase("select"))
		{
			// Select queues no orders; it only stores the mode and limit for the family before it
			// is registered.
			nanoFamily.setSetting("maxAmount", tr.strToInt(command[2], 10000));
			if (command[2] != null)
			{
				if (command[2].equalsIgnoreCase("max"))
				{
					nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
				}
			}
			
			Mode m = Mode.getMode(command[1]);
			if (m == null) { m = Mode.getDefaultMode(); }
			nanoFamily.setMode(m);
				
			NanobotCommand.info(player, nanoFamily);
							
			NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
			return true;
		}
		else if (command[0].equalsIgnoreCase("save"))
		{
			if (Nanobot.playerHasPermission(player, "nanobot." + command[0]))
			{
				nanoFamily.setSetting("maxAmount", tr.strToInt(command[3], 10000));
				if (command[3] != null)
				{
					if (command[3].equalsIgnoreCase("max"))
					{
						nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
					}
				}
				
				// save reads the mode from command[2] and the amount from command[3], as upload does.
				Mode m = Mode.getMode(command[2]);
				if (m == null) { m = Mode.getDefaultMode(); }
				nanoFamily.setMode(m);
				
				nanoFamily.addOrder(NanoOrder.SAVE);
				nanoFamily.addOrder(NanoOrder.CANCEL);
				
				NanobotCommand.info(player, nanoFamily);
			
				NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
			}
			else
			{
				player.sendMessage(ChatColor.RED + "You don't have permission to save files");
			}
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("upload"))
		{
			if (Nanobot.playerHasPermission(player, "nanobot." + command[0]))
			{
				// Upload needs both the player permission and the server-wide
				// settings.web.allowUpload flag.
				if (Nanobot.settings.readBoolean("settings.web.allowUpload"))
				{
					nanoFamily.setSetting("maxAmount", tr.strToInt(command[3], 10000));
					if (command[3] != null)
					{
						if (command[3].equalsIgnoreCase("max"))
						{
							nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
						}
					}
					
					Mode m = Mode.getMode(command[2]);
					if (m == null) { m = Mode.getDefaultMode(); }
					nanoFamily.setMode(m);
					
					nanoFamily.addOrder(NanoOrder.UPLOAD);
					nanoFamily.addOrder(NanoOrder.CANCEL);
					
					NanobotCommand.info(player, nanoFamily);
				
					NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);
				}
				else
				{
					player.sendMessage(ChatColor.RED + "This server don't allow players to upload files");
				}
			}
			else
			{
				player.sendMessage(ChatColor.RED + "You don't have permission to upload files");
			}
			
			return true;
		}
		else if (command[0].equalsIgnoreCase("rotate"))
		{
			// Non-numbers become 900 and are refused. One ROTATE90 order is queued per quarter turn
			// between removal and placement, so 0 still removes and places the structure.
			int rotate = tr.strToInt(command[1], 900);
			
			if (tr.inArrayInteger(rotate, new int[] {0,90,180,270,360}))
			{
				nanoFamily.setSetting("maxAmount", tr.strToInt(command[3], 10000));
				if (command[3] != null)
				{
					if (command[3].equalsIgnoreCase("max"))
					{
						nanoFamily.setSetting("maxAmount", Integer.MAX_VALUE);
					}
				}
				
				Mode m = Mode.getMode(command[2]);
				if (m == null) { m = Mode.getDefaultMode(); }
				nanoFamily.setMode(m);
				
				nanoFamily.addOrder(NanoOrder.REMOVE, 0);
				nanoFamily.addOrder(NanoOrder.REMOVE, 2);
				nanoFamily.addOrder(NanoOrder.REMOVE, 1);
				
				for(int i = 0; i < (rotate /90); i++)
				{
					nanoFamily.addOrder(NanoOrder.ROTATE90);
				}
								
				nanoFamily.addOrder(NanoOrder.BUILD, 1);
				nanoFamily.addOrder(NanoOrder.BUILD, 2);
				nanoFamily.addOrder(NanoOrder.BUILD, 0);
				
				nanoFamily.addOrder(NanoOrder.CANCEL);
				
				NanobotCommand.info(player, nanoFamily);
				
				NanoFamily.nanoFamilys.put(player.getName(), nanoFamily);	
			}
			else
			{
				player.sendMessage(ChatColor.RED + "You can only rotate 90, 180 or 270 degrees");
			}
			
			return true;
		}
		
		return false;
	}
	
	private static boolean isInsideFolder(File folder, File file)
	{
		try
		{
			// Canonical paths resolve ".." and links. The trailing separator stops a sibling such
			// as "build2" from matching the prefix "build". An IOException counts as outside, so
			// the load is refused.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
}
