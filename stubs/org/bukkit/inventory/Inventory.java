// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();
}
