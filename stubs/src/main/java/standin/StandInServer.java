// Stand-in for the Minecraft server, which is not served here: it loads plug-ins, dispatches events,
// runs ticks and lets players act from console commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {
    private final List<JavaPlugin> plugins = new ArrayList<>();

    // Loads plugins/*.jar under the working directory, then reads commands until stop or the end of input.
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        File pluginsDir = new File("plugins");
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()), pluginsDir);
            } catch (Exception ex) {
                System.out.println("error: could not load " + jar + ": " + ex);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            try {
                server.command(line);
            } catch (ArrayIndexOutOfBoundsException ex) {
                System.out.println("error: missing argument in: " + line);
            } catch (RuntimeException ex) {
                System.out.println("error: " + ex.getMessage());
            }
        }
        server.stop();
    }

    public void command(String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
            case "grant" -> player(a[1]).permissions.add(a[2]);
            case "block" -> world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])).setType(Material.valueOf(a[4]));
            case "tp" -> tp(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "velocity" -> player(a[1]).velocity = new Vector(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "sneak", "unsneak" -> sneak(a[1], a[0].equals("sneak"));
            case "step" -> step(a[1]);
            case "rightclick" -> rightClick(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "click" -> click(a[1], Integer.parseInt(a[2]), ClickType.valueOf(a[3]));
            case "fall" -> fall(a[1], Float.parseFloat(a[2]));
            case "drag" -> drag(a[1]);
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) getScheduler().tick();
            }
            default -> System.out.println("error: unknown command " + a[0]);
        }
    }

    /**
     * Reads plugin.yml through the loader, creates the main class and enables it with the data
     * folder pluginsDir/name.
     */
    public JavaPlugin load(ClassLoader loader, File pluginsDir) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                System.out.println("[log " + name + "] " + record.getLevel() + " " + record.getMessage());
            }
        };
        plugin.init(this, logger, new File(pluginsDir, name));
        plugins.add(plugin);
        // Enables each plugin right after loading it and never calls onLoad, unlike Bukkit, which
        // loads every plugin and calls onLoad before enabling any of them.
        plugin.onEnable();
        return plugin;
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("unknown player " + name);
        return player;
    }

    public Player join(String name, boolean op) {
        // Every player joins at the same fixed spot, with op status taken from the command, unlike
        // a real server, which uses the saved or spawn location and its operator list.
        Player player = new Player(name, op, new Location(world, 0.5, 80, 0.5));
        players.put(name, player);
        System.out.println(name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        // The chunks around the player follow on the next tick and show the real blocks again.
        getScheduler().runTask(null, () -> player.receive("chunk data"));
        return player;
    }

    /**
     * Moves the player without firing a teleport event, unlike a real server, which fires
     * PlayerTeleportEvent.
     */
    public void tp(String name, double x, double y, double z) { player(name).location = new Location(world, x, y, z); }

    // The event fires before the sneaking state changes, as on a real server.
    public void sneak(String name, boolean sneaking) {
        Player player = player(name);
        pluginManager.callEvent(new PlayerToggleSneakEvent(player, sneaking));
        player.sneaking = sneaking;
    }

    // A pressure plate being stepped on is reported as a physical interaction with the block at the feet.
    public PlayerInteractEvent step(String name) {
        Player player = player(name);
        // Fires for whatever block is at the feet, unlike a real server, which sends physical
        // interactions only for blocks such as pressure plates.
        return pluginManager.callEvent(new PlayerInteractEvent(player, Action.PHYSICAL, player.getLocation().getBlock()));
    }

    public PlayerInteractEvent rightClick(String name, int x, int y, int z) {
        return pluginManager.callEvent(new PlayerInteractEvent(player(name), Action.RIGHT_CLICK_BLOCK, world.getBlockAt(x, y, z)));
    }

    private static InventoryView openView(Player player) {
        if (player.openInventory == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        return new InventoryView(player.openInventory);
    }

    public InventoryClickEvent click(String name, int rawSlot, ClickType click) {
        Player player = player(name);
        return pluginManager.callEvent(new InventoryClickEvent(openView(player), player, rawSlot, click));
    }

    // The player drags the item stack on the cursor across slots of the open inventory.
    public InventoryDragEvent drag(String name) {
        InventoryDragEvent event = pluginManager.callEvent(new InventoryDragEvent(openView(player(name))));
        System.out.println(name + ": drag " + (event.isCancelled() ? "cancelled" : "placed items"));
        return event;
    }

    public EntityDamageEvent fall(String name, float distance) {
        Player player = player(name);
        player.fallDistance = distance;
        EntityDamageEvent event = pluginManager.callEvent(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL));
        System.out.println(name + ": fall damage " + (event.isCancelled() ? "cancelled" : "taken"));
        return event;
    }

    /**
     * Disables plugins in load order, unlike Bukkit, which disables them in reverse order.
     */
    public void stop() { plugins.forEach(JavaPlugin::onDisable); }
}
