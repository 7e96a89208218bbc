// Stand-in for the Bukkit API (1.0/1.1): only the members that Nanobot and the stand-in server call.
package org.bukkit.inventory;

public class ItemStack implements Cloneable {
    private int type;
    private int amount = 0;
    private short durability = 0;

    public ItemStack(int type) {
        this.type = type;
    }

    public int getTypeId() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        copy.durability = durability;
        return copy;
    }
}
