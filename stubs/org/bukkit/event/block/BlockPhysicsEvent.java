// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPhysicsEvent extends Event {
    private final Block block;
    private boolean cancelled = false;

    public BlockPhysicsEvent(Block block, int changed) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
