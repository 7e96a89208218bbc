// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    List<World> getWorlds();

    Player getPlayer(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
