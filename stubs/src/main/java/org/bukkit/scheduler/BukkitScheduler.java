// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long due, Runnable task) {}

    private final List<Task> queue = new ArrayList<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    // A delay below one tick runs on the next tick.
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { queue.add(new Task(currentTick + Math.max(1, delay), task)); }

    // Runs the tasks that are due by this tick, in the order they were queued; tasks they queue wait for a later one.
    public void tick() {
        currentTick++;
        List<Task> due = queue.stream().filter(task -> task.due() <= currentTick).toList();
        queue.removeAll(due);
        due.forEach(task -> task.task().run());
    }
}
