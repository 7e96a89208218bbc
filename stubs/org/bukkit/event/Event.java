// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.event;

public abstract class Event {
    public enum Type {
        PLAYER_INTERACT, BLOCK_PHYSICS
    }

    public enum Priority {
        Normal
    }
}
