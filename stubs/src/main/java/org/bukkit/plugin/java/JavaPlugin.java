// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public abstract class JavaPlugin {
    private Server server;
    private Logger logger;
    private File dataFolder;

    // Called by the server that loads the plug-in, before onEnable.
    public final void init(Server server, Logger logger, File dataFolder) {
        this.server = server;
        this.logger = logger;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
}
