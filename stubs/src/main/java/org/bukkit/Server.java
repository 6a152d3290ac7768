// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    protected final World world = new World("world");
    protected final Map<String, Player> players = new LinkedHashMap<>();
    protected final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /**
     * Each new Server overwrites Bukkit's static server, which real Bukkit refuses to set twice.
     */
    public Server() { Bukkit.server = this; }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
}
