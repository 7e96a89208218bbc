package com.mitetro.nanobot.commands;

import com.mitetro.nanobot.Nanobot;
import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.in;

import java.text.NumberFormat;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The /nanobot command: plain words are the job and its arguments, words with + or - its special
 * settings.
 */
public class NanobotCommand
{
	/**
	 * Returns false, so that the usage is shown, only when no job is named or none matched.
	 */
	public static boolean run(Player player, String[] args)
	{
		if (!Nanobot.playerIsAllowed(player))
		{
			player.sendMessage(ChatColor.RED + "You are not allowed to use the nanobot");
			return true;
		}
		
		String[] words = in.getSpecialCommand(args, false);
		if (words.length == 0)
		{
			return false;
		}
		
		String[] command = in.ExtendArray(words, 10);
		String[] sCommand = in.getSpecialCommand(args, true);
		NanoFamily nanoFamily = NanoFamily.get(player);
		
		if (nanoFamily != null && NanoCommandNano.run(player, command, sCommand, nanoFamily))
		{
			return true;
		}
		return NanoCommandNoNano.run(player, command, sCommand, nanoFamily);
	}
	
	/**
	 * Tells the player what was set up and, before the first click, how to start it.
	 */
	public static void info(Player player, NanoFamily nanoFamily)
	{
		player.sendMessage("Nanobot " + nanoFamily.getCommand(0) + " in mode " + nanoFamily.getMode().getName()
				+ ChatColor.WHITE + ", up to " + NumberFormat.getInstance(Locale.ENGLISH).format(nanoFamily.getAmount()) + " blocks");
		
		if (nanoFamily.getStartLocation() == null)
		{
			player.sendMessage("Left-click a block with an empty hand to start");
		}
	}
}
