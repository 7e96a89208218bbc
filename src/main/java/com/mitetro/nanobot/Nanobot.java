/*
 * Plugin entry point that loads settings.yml and tools.yml from the data folder, registers the
 * click and physics listeners, and drives all NanoFamily work from one repeating scheduler task.
 * startTask schedules that task only when the plugin has none pending. Each time the task fires,
 * run starts a thread per family, and it cancels the task once no families are left. Static fields
 * hold the configs, material sets, allow list and scan timer that the listeners and commands read.
 */
package com.mitetro.nanobot;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.mitetro.nanobot.commands.NanobotCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Nanobot extends JavaPlugin implements Runnable  {
	private final NanoBlockListener NanoBlockListenerReg = new NanoBlockListener();
	private final NanoPhysicsListener NanoPhysicsListenerReg = new NanoPhysicsListener();
	public static String newLine = System.getProperty("line.separator");
	/**
	 * Set at the start of each run. getLagTime measures from it, and hasTimeLeft compares that
	 * against maxScanningTime in milliseconds.
	 */
	private static long lastScanStarted = System.currentTimeMillis();
	private static long maxScanningTime = 250;

	//save folder
	public static String DIR = "";

	//yml
	public static Config settings = null;
	public static Config yml = null;


	//task manager 
	public static Plugin NanobotPlugin = null;
	public static Runnable NanobotPluginRunnable = null;
	public static HashSet<String> allowList = new HashSet<String>();
	public static HashSet<Integer> disallowedMaterial = new HashSet<Integer>();
    public static HashSet<Integer> forbiddenMaterial = new HashSet<Integer>();

    public static final Logger log = Logger.getLogger("Minecraft");

	public void onDisable() {
		getServer().getScheduler().cancelTasks(this);
		for(NanoFamily n : NanoFamily.getAll()) {
			// Families with undo entries lose their queued orders and write an undo file before
			// being removed.
			if(n.getUndoArray().size() > 0 ){
				log.info("NanoBot: nanobot interrupted by reload or quit creating undo file for " + n.getPlayerName() + " in world " + n.getWorldName());
				n.getOrders().clear();
				n.makeUndoFile();
				n.remove();
			}
		}
		log.info(this + " disable");
	}

	public void onEnable() {
		Mode.load();
		File realFolder = getDataFolder();
		// DIR must be set before any config or folder is opened, since every path below is built
		// on it.
		DIR = realFolder.getPath() + File.separator;
		settings = new Config( new File(DIR  + "settings.yml"));
		File newYml = new File(DIR + "tools.yml");
		// tools.yml gets the blueprint defaults only when it did not exist yet.
		if(!newYml.exists()){
			yml =  new Config(newYml);
			addAllDefaultTool();
		} else {
			yml = new Config(newYml);
		}

		NanobotPlugin = this;
		NanobotPluginRunnable = this;
		// Creates the undo, build and per-world undo folders and registers setting defaults; this
		// runs before tools.selectTool and the edit lists are read.
		addAllDefaultValues();
		NanoBlockListener.selectTool = yml.readInteger("tools.selectTool");
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_INTERACT, NanoBlockListenerReg, Event.Priority.Normal, this);
		getServer().getPluginManager().registerEvent(Event.Type.BLOCK_PHYSICS, NanoPhysicsListenerReg, Event.Priority.Normal, this);

		for(String s : settings.readString("settings.edit.disallowed").split(" ")){
			int id = tr.strToInt(s, -1);
			if(id != -1){
				disallowedMaterial.add(id);
			}
		}
		// Forbidden ids also go into the disallowed set. Ids that come back as -1 are skipped, so
		// with the default lists 7 lands in both sets.
		for(String s : settings.readString("settings.edit.forbidden").split(" ")){
			int id = tr.strToInt(s, -1);
			if(id != -1){
				disallowedMaterial.add(id);
                forbiddenMaterial.add(id);
            }
		}

		NanoBlockListener.loadAllTools(yml);

		File file = new File(DIR + "allowPlayers.txt");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {e.printStackTrace();}
		}
		try(Scanner scan = new Scanner(new FileInputStream(file))){
			while (scan.hasNext()){
				// Names are stored lowercase to match the lowercased lookup in playerIsAllowed.
				allowList.add(scan.next().toLowerCase());
			}
		}catch (Exception e) {e.printStackTrace();}

		maxScanningTime = settings.readInteger("settings.scan.time");
		log.info(this + " enable");
	}
	private void addAllDefaultTool(){
		yml.addDefault("tools.blueprint.id", -1);
		yml.addDefault("tools.blueprint.damage", -1);
		yml.addDefault("tools.blueprint.right.noNano", "");
		yml.addDefault("tools.blueprint.right.nano", "");
		yml.addDefault("tools.blueprint.left.nano", "");
		yml.addDefault("tools.blueprint.left.noNano", "");
	}
	private void addAllDefaultValues(){
		//folders
		File undo = new File(DIR + "undo");
		if(!undo.exists()){
			undo.mkdir();
		}
		File build = new File(Nanobot.DIR + "build");
		if(!build.exists()){
			build.mkdir();
		}

		for(World w : Bukkit.getServer().getWorlds()){
			File worldFolder = new File(DIR + "undo" + File.separator + w.getName());
			if(!worldFolder.exists()){
				worldFolder.mkdir();
			}
		}
		//default values
		settings.addDefault("settings.plugin.version", getDescription().getVersion().hashCode());
		settings.addDefault("settings.premission.op", false);
		settings.addDefault("settings.premission.playerList", false);
		settings.addDefault("settings.premission.premission", false);
		settings.addDefault("settings.scan.time", 150);
		settings.addDefault("settings.edit.max", 5000);
		settings.addDefault("settings.edit.disallowed", "6 8 9 10 11 46 50 51 54 70 37 38 39 40 75 78 97");
        settings.addDefault("settings.edit.forbidden", "7");
		settings.addDefault("settings.web.link", "http://203.0.113.41/NanoBot/index.php");
		settings.addDefault("settings.web.allowUpload", true);
		settings.addDefault("settings.web.allowDownload", false);
		yml.addDefault("tools.selectTool", -1);
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// Console and other non-player senders get false.
		if(sender instanceof Player){
			return NanobotCommand.run((Player)sender, args);
		} else {
			return false;
		}
	}

	public boolean onCommandRun(Player player ,String txt) {

		return NanobotCommand.run(player, txt.split(" ")); 
	}

	public static boolean hasTimeLeft(){
		// Example: with scan.time 150, a check 100 ms after run started gives true, and one at 150
		// ms gives false.
		if(getLagTime() <  maxScanningTime){
			return true;
		}
		return false;
	}
	public static long getLagTime(){
		return System.currentTimeMillis() - lastScanStarted;
	}
	public void run() {
		lastScanStarted = System.currentTimeMillis();
		for(NanoFamily f : NanoFamily.getAll()) {
			// Each family runs on a new thread every time the task fires. At most one family with
			// no player and no orders is removed per run, because the loop stops after the first
			// removal.
			new Thread(f).start();
			if(f.getPlayer() == null && f.getOrders().size() == 0){
				f.remove();
				break;
			}
		}
		// Cancelling when no families remain lets startTask schedule a fresh task for the next
		// scan.
		if(NanoFamily.getAll().length == 0) {
			Bukkit.getServer().getScheduler().cancelTasks(this);
		}

	}

	public static boolean startTask(){
		// Any pending task owned by this plugin counts as the running one, and true is returned
		// without scheduling.
		for(BukkitTask t : Bukkit.getServer().getScheduler().getPendingTasks()){
			if(t.getOwner().equals(NanobotPlugin)){
				return true;
			}
		}
		// Repeats every 20 ticks after a one-tick delay.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(NanobotPlugin, NanobotPluginRunnable, 1, 20);
		return false;
	}

	/**
	 * The permission node is checked only when settings.premission.premission is on; otherwise
	 * every player passes.
	 */
	public static boolean playerHasPermission(Player player, String s){
		if(settings.readBoolean("settings.premission.premission")){
			return player.hasPermission(s);
		} 
		return true;
	}
	/**
	 * Each enabled check can only deny: op first, then the nanobot.nanobot permission, then the
	 * allow list. With all three off, every player is allowed.
	 */
	public static boolean playerIsAllowed(Player player){
		if(settings.readBoolean("settings.premission.op")){
			if(!player.isOp()){return false;}
		} 
		if(settings.readBoolean("settings.premission.premission")){
			if(!player.hasPermission("nanobot.nanobot")){return false;}
		} 
		if(settings.readBoolean("settings.premission.playerList")){
			return allowList.contains(player.getName().toLowerCase());
		}
		return true;
	}


}
