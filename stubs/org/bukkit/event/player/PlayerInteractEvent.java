// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

/**
 * Unlike Bukkit's event, this stub carries no item in hand or clicked block face.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clickedBlock;
    private boolean cancelled = false;

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock) {
        this.player = who;
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return clickedBlock; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
