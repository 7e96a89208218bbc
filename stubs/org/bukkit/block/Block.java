// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    int getTypeId();

    boolean setTypeId(int type);

    byte getData();

    void setData(byte data);

    Material getType();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    BlockState getState();
}
