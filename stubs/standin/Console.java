// Stand-in server, not a Minecraft server: it loads the plug-in from its plugin.yml as a server would, plays
// one online player's part and reads console lines (listed in the README) from standard input. Used by the
// README's start and by the tests.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Plays the server, the plug-in manager, one world and one player at once, and unlike a real
 * server it changes blocks and fires events only when a console line passed to run asks for it.
 */
public class Console implements Server, PluginManager {
    private final PrintStream out;
    private final StandInWorld world = new StandInWorld();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPlayer player = new StandInPlayer();
    private final Map<Event.Type, List<Listener>> listeners = new EnumMap<>(Event.Type.class);
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;

    /** Loads and enables the plug-in with its data folder under folder/plugins, then starts the ticks. */
    public Console(File folder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        PluginDescriptionFile description = new PluginDescriptionFile(Console.class.getResourceAsStream("/plugin.yml"));
        commands = description.getCommands();
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.initialize(this, description, new File(new File(folder, "plugins"), description.getName()));
        synchronized (scheduler) {
            plugin.onEnable();
        }
        scheduler.start();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "target/server"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            console.run(line);
        }
        console.stop();
    }

    /** Disables the plug-in and stops the ticks, as a server does on stop. */
    public void stop() throws InterruptedException {
        synchronized (scheduler) {
            plugin.onDisable();
        }
        scheduler.stop();
    }

    /** Runs one console line; all but wait run between two ticks, under the scheduler's lock. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            } else {
                synchronized (scheduler) {
                    command(words, line);
                }
            }
        } catch (Exception e) {
            out.println("Error: " + e);
            e.printStackTrace();
        }
    }

    private void command(String[] words, String line) {
        switch (words[0]) {
        case "hold":
            int[] item = idAndData(words[1]);
            player.hand = new ItemStack(item[0]);
            player.hand.setAmount(1);
            player.hand.setDurability((short) item[1]);
            break;
        case "tp":
            player.location = new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]));
            break;
        case "op":
            player.op = !player.op;
            out.println("op: " + player.op);
            break;
        case "left":
        case "right":
            Block clicked = words.length > 3 ? block(words, 1) : null;
            Action action = words[0].equals("left")
                    ? (clicked == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK)
                    : (clicked == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
            PlayerInteractEvent interact = new PlayerInteractEvent(player, action, clicked);
            for (Listener listener : listeners(Event.Type.PLAYER_INTERACT)) {
                ((PlayerListener) listener).onPlayerInteract(interact);
            }
            break;
        case "set":
            int[] to = idAndData(words[words.length - 1]);
            Block from = block(words, 1), corner = words.length > 5 ? block(words, 4) : from;
            for (int x = Math.min(from.getX(), corner.getX()); x <= Math.max(from.getX(), corner.getX()); x++) {
                for (int y = Math.min(from.getY(), corner.getY()); y <= Math.max(from.getY(), corner.getY()); y++) {
                    for (int z = Math.min(from.getZ(), corner.getZ()); z <= Math.max(from.getZ(), corner.getZ()); z++) {
                        Block block = world.getBlockAt(x, y, z);
                        block.setTypeId(to[0]);
                        block.setData((byte) to[1]);
                    }
                }
            }
            break;
        case "sign":
            Sign sign = (Sign) block(words, 1).getState();
            String[] lines = line.trim().split("\\s+", 5)[4].split("\\|");
            for (int i = 0; i < lines.length; i++) {
                sign.setLine(i, lines[i]);
            }
            sign.update();
            break;
        case "give":
            ItemStack[] slots = world.slots(block(words, 1));
            int free = Arrays.asList(slots).indexOf(null);
            slots[free] = new ItemStack(Integer.parseInt(words[4]));
            slots[free].setAmount(Integer.parseInt(words[5]));
            break;
        case "get":
            Block block = block(words, 1);
            StringBuilder text = new StringBuilder(block.getTypeId() + ":" + block.getData());
            BlockState state = block.getState();
            if (state instanceof Sign) {
                text.append(" sign ").append(String.join("|", ((Sign) state).getLines()));
            }
            ItemStack[] contents = world.slots(block);
            for (int i = 0; contents != null && i < contents.length; i++) {
                if (contents[i] != null) {
                    text.append(" slot ").append(i).append(' ').append(contents[i].getTypeId()).append('x')
                            .append(contents[i].getAmount());
                }
            }
            out.println(text);
            break;
        case "show":
            Block low = block(words, 1), high = block(words, 4);
            for (int y = low.getY(); y <= high.getY(); y++) {
                out.println("y " + y);
                for (int z = low.getZ(); z <= high.getZ(); z++) {
                    StringBuilder row = new StringBuilder();
                    for (int x = low.getX(); x <= high.getX(); x++) {
                        Block shown = world.getBlockAt(x, y, z);
                        row.append(String.format("%6s", shown.getTypeId() + ":" + shown.getData()));
                    }
                    out.println(row);
                }
            }
            break;
        case "physics":
            BlockPhysicsEvent physics = new BlockPhysicsEvent(block(words, 1), 0);
            for (Listener listener : listeners(Event.Type.BLOCK_PHYSICS)) {
                ((BlockListener) listener).onBlockPhysics(physics);
            }
            out.println(physics.isCancelled() ? "physics cancelled" : "physics not cancelled");
            break;
        default:
            if (words[0].startsWith("/") && commands.containsKey(words[0].substring(1))) {
                String label = words[0].substring(1);
                if (!plugin.onCommand(player, new Command() {}, label, Arrays.copyOfRange(words, 1, words.length))) {
                    out.println(commands.get(label).get("usage"));
                }
            } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                out.println("Unknown line: " + line);
            }
        }
    }

    private Block block(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }

    private static int[] idAndData(String text) {
        String[] parts = text.split(":");
        return new int[] {Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0};
    }

    private List<Listener> listeners(Event.Type type) {
        return listeners.getOrDefault(type, Collections.emptyList());
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    /**
     * Matches only the exact name "player", ignoring case, whereas Bukkit's getPlayer also accepts
     * the leading part of an online player's name.
     */
    public Player getPlayer(String name) {
        return player.getName().equalsIgnoreCase(name) ? player : null;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * Priority and owner are ignored, so listeners of one type get each event in the order they
     * were registered, whereas Bukkit calls them by priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin owner) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private class StandInPlayer implements Player {
        private Location location = new Location(world, 0, 64, 0);
        private ItemStack hand = new ItemStack(0);
        private boolean op = false;

        public String getName() { return "player"; }
        public World getWorld() { return world; }
        public Location getLocation() { return location.clone(); }
        public ItemStack getItemInHand() { return hand; }
        public boolean isOp() { return op; }
        public boolean isOnline() { return true; }

        /** Answers as a server does for a permission that plugin.yml does not declare: true for an op. */
        public boolean hasPermission(String name) {
            return op;
        }

        /**
         * Strips the colour codes and prints to the console with the player's name in front,
         * instead of sending the message to a client.
         */
        public void sendMessage(String message) {
            out.println("[" + getName() + "] " + ChatColor.stripColor(message));
        }
    }
}
