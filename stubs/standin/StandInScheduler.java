// Stand-in server, not a Minecraft server: a scheduler that ticks 20 times a second on its own thread and
// runs each repeating task at its delay and period, under its own lock, as a server's main thread does.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ticks on its own daemon thread every 50 ms plus the time the tasks take, not on a server main
 * thread, so ticks drift; code that must run between two ticks holds this object's lock, as
 * Console does.
 */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Thread thread = new Thread(this::tick, "scheduler");
    private volatile boolean running = true;
    private long tick = 0;
    private int lastId = 0;

    private static class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Plugin owner, Runnable runnable, long next, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        public Plugin getOwner() {
            return owner;
        }
    }

    void start() {
        thread.setDaemon(true);
        thread.start();
    }

    void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    private void tick() {
        while (running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                tick++;
                for (Task task : tasks) {
                    if (task.next <= tick) {
                        task.next += task.period;
                        try {
                            task.runnable.run();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + delay, period));
        return ++lastId;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.owner == plugin);
    }

    public List<BukkitTask> getPendingTasks() {
        return new ArrayList<BukkitTask>(tasks);
    }
}
