// Stand-in server, not a Minecraft server: one world named "world" in which every block is air (type 0,
// data 0) until set. Signs keep their lines and chests, furnaces and dispensers their slots per position.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    private static final int[] AIR = {0, 0};
    private static final Map<Integer, Integer> SLOTS = Map.of(54, 27, 61, 3, 62, 3, 23, 9);
    private final Map<List<Integer>, int[]> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, String[]> signs = new ConcurrentHashMap<>();
    private final Map<List<Integer>, ItemStack[]> inventories = new ConcurrentHashMap<>();

    public String getName() {
        return "world";
    }

    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The slots of a container block, made empty on first use; null for any other block. */
    ItemStack[] slots(Block block) {
        Integer size = SLOTS.get(block.getTypeId());
        return size == null ? null
                : inventories.computeIfAbsent(List.of(block.getX(), block.getY(), block.getZ()), key -> new ItemStack[size]);
    }

    private static Inventory inventory(ItemStack[] slots) {
        return new Inventory() {
            public ItemStack[] getContents() {
                return slots.clone();
            }

            public void setContents(ItemStack[] items) {
                clear();
                System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
            }

            public void clear() {
                Arrays.fill(slots, null);
            }
        };
    }

    private class StandInBlock implements Block {
        private final int x, y, z;
        private final List<Integer> key;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            key = List.of(x, y, z);
        }

        public int getTypeId() {
            return blocks.getOrDefault(key, AIR)[0];
        }

        /** A new type drops the old block's sign lines and slots, and its data, as a server does. */
        public boolean setTypeId(int type) {
            if (type == getTypeId()) {
                return false;
            }
            signs.remove(key);
            inventories.remove(key);
            blocks.put(key, new int[] {type, 0});
            return true;
        }

        public byte getData() {
            return (byte) blocks.getOrDefault(key, AIR)[1];
        }

        public void setData(byte data) {
            blocks.put(key, new int[] {getTypeId(), data});
        }

        public Material getType() {
            return Material.getMaterial(getTypeId());
        }

        public int getX() { return x; }
        public int getY() { return y; }
        public int getZ() { return z; }

        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }

        public BlockState getState() {
            int type = getTypeId();
            if (type == 63 || type == 68) {
                String[] lines = signs.getOrDefault(key, new String[] {"", "", "", ""}).clone();
                return new Sign() {
                    public String[] getLines() {
                        return lines;
                    }

                    public void setLine(int index, String line) {
                        lines[index] = line;
                    }

                    // Always stores the lines and returns true, even if the block is no longer a
                    // sign; Bukkit's update returns false when the block's type has changed since
                    // the state was taken.
                    public boolean update() {
                        signs.put(key, lines.clone());
                        return true;
                    }
                };
            }
            ItemStack[] slots = slots(this);
            if (type == 54) {
                return new Chest() {
                    public Inventory getInventory() { return inventory(slots); }
                    public boolean update() { return true; }
                };
            }
            if (type == 23) {
                return new Dispenser() {
                    public Inventory getInventory() { return inventory(slots); }
                    public boolean update() { return true; }
                };
            }
            if (slots != null) {
                return new Furnace() {
                    public Inventory getInventory() { return inventory(slots); }
                    public boolean update() { return true; }
                };
            }
            // The state of any other block has an update that only returns true, whereas Bukkit's
            // update writes the state's type and data back to the block.
            return () -> true;
        }
    }
}
