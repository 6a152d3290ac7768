// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Runnable> queue = new ArrayList<>();

    public void runTask(JavaPlugin plugin, Runnable task) { queue.add(task); }

    // Runs the tasks queued before this tick; tasks they queue wait for the next one.
    public void tick() {
        List<Runnable> due = new ArrayList<>(queue);
        queue.clear();
        due.forEach(Runnable::run);
    }
}
