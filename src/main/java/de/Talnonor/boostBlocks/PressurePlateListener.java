/*
 * Turns target blocks into configurable boost pads: stepping on a light weighted pressure plate
 * that sits on a target replaces the player's vertical velocity and adds a horizontal push, or,
 * for water-source targets, softens the landing one tick later. Per-target settings live in the
 * shared configs map, keyed by world and coordinates, and are edited through a nine-slot inventory
 * opened by sneak-right-clicking the target. Each accepted edit saves targets.yml. Disguises are
 * client-side block changes sent on load, on edit and after join, and resent as the real block on
 * disable. Fall damage is cancelled inside a three-second sneak window or on water-source targets.
 */
package de.Talnonor.boostBlocks;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * The interact, damage, sneak and join handlers all read the configs map that loadConfigs fills,
 * so stored targets only take effect once loadConfigs has run after registration.
 */
public class PressurePlateListener implements Listener {

    // Defaults
    private static final double DEFAULT_HORIZONTAL = 0.0;
    /**
     * Used whenever a target has no stored entry: no horizontal push, and the player's Y velocity
     * is replaced by 1.2.
     */
    private static final double DEFAULT_VERTICAL = 1.2;

    // Mögliche Disguise-Materialien (Auswahl für GUI-Cycle)
    private static final List<Material> DISGUISE_PALETTE = List.of(
            Material.TARGET,
            Material.STONE,
            Material.GRASS_BLOCK,
            Material.DIRT,
            Material.OAK_PLANKS,
            Material.STONE_BRICKS,
            Material.GLASS,
            Material.EMERALD_BLOCK,
            Material.DIAMOND_BLOCK,
            Material.GOLD_BLOCK
    );

    // Map: key = "world:x:y:z" -> config
    private final Map<String, PlateConfig> configs = new ConcurrentHashMap<>();

    // Sneak protection: uuid -> expiry timestamp (ms)
    private final Map<UUID, Long> sneakProtection = new ConcurrentHashMap<>();

    // Plugin reference
    private final JavaPlugin plugin;

    // Persistence file
    private final File dataFile;

    // GUI title
    private static final String GUI_TITLE = "BoostBlocks Editor";

    /**
     * Only stores the plugin and resolves targets.yml inside the plugin's data folder; nothing is
     * read from disk until loadConfigs.
     */
    public PressurePlateListener(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "targets.yml");
    }

    // Handle player interactions: Target edit-GUI (sneak + right click), pressure plate physical trigger
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        Block clicked = event.getClickedBlock();
        // Events without a clicked block, such as clicks into the air, end here.
        if (clicked == null) return;

        // Only handle target blocks or blocks directly above a target
        Block targetBlock = (clicked.getType() == Material.TARGET) ? clicked : (clicked.getRelative(BlockFace.DOWN).getType() == Material.TARGET ? clicked.getRelative(BlockFace.DOWN) : null);
        // targetBlock is non-null exactly when the clicked block is a target or sits directly on
        // one; every other block is ignored.
        if (targetBlock == null && clicked.getType() != Material.TARGET) return;

        // If right-clicked target block while sneaking -> open editor GUI
        if (action == Action.RIGHT_CLICK_BLOCK && event.getPlayer().isSneaking() && clicked.getType() == Material.TARGET) {
            // Only the target itself opens the editor, not a plate placed on it. Cancelling keeps
            // vanilla from also handling the click.
            openEditorGui(event.getPlayer(), clicked);
            event.setCancelled(true);
            return;
        }

        // Physical interaction: normal vanilla pressure plate must be on a target
        if (action == Action.PHYSICAL) {
            // PHYSICAL is the step-on trigger; only light weighted plates count, other plate types
            // on a target do nothing.
            if (clicked.getType() != Material.LIGHT_WEIGHTED_PRESSURE_PLATE) return;

            Block under = clicked.getRelative(BlockFace.DOWN);
            if (under.getType() != Material.TARGET) return;

            Player player = event.getPlayer();
            // The key comes from the target under the plate, not the plate, so it matches the key
            // the editor uses for that target.
            String key = keyForBlock(under);

            // getOrDefault does not store the default, so an unconfigured target boosts with
            // default values without creating an entry.
            PlateConfig cfg = configs.getOrDefault(key, new PlateConfig(DEFAULT_HORIZONTAL, DEFAULT_VERTICAL, true, false, Direction.NONE, Material.TARGET));

            // Log state for debugging (always)
            plugin.getLogger().info("Boost check: key=" + key + ", allow=" + cfg.allowPlayers + ", water=" + cfg.waterSource + ", fallDistance=" + player.getFallDistance() + ", velY=" + player.getVelocity().getY());

            // If players not allowed, informiere und ignoriere
            if (!cfg.allowPlayers) {
                player.sendMessage("§cDieser Target-Block ist für Spieler deaktiviert.");
                // A disabled target gives neither a boost nor sneak protection.
                return;
            }

            // Sneak protection - activate before any boost logic
            if (player.isSneaking()) {
                // Opens a 3000 ms window in which onEntityDamage cancels the next fall damage;
                // triggering again overwrites the expiry.
                long expiry = System.currentTimeMillis() + 3000L; // 3 seconds
                sneakProtection.put(player.getUniqueId(), expiry);
                player.sendMessage("§bSneak-Schutz aktiv: kein Fallschaden kurzzeitig.");
                plugin.getLogger().info("Sneak protection set for " + player.getName() + " until " + expiry + " for key=" + key);
            }

            // If waterSource: defer a cushioned landing check to next tick
            if (cfg.waterSource) {
                // Deferred one tick so the check reads the player's position and velocity after
                // this event. The lambda captures player and under, so it must first confirm the
                // player is still online.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (!player.isOnline()) return;

                    // Vertical gap between the feet and the target's block Y. For a target at y=64
                    // with a plate on top, a standing player's feet are roughly at 65, so dy is
                    // about 1 and passes the dy < 2 test.
                    double dy = Math.abs(player.getLocation().getY() - under.getY());

                    // If any sign of falling/landing, apply cushion
                    if (player.getFallDistance() > 0.5 || player.isSneaking() || player.getVelocity().getY() < 0.0 || dy < 2.0) {
                        // Resetting fall distance removes the damage the fall so far would have
                        // caused.
                        player.setFallDistance(0f);
                        Vector v = player.getVelocity();
                        // Example: falling at -0.8 gives -0.16, so Y becomes the 0.1 floor, a
                        // slight upward nudge; an upward 1.0 becomes 0.2. Horizontal speed keeps
                        // 30 percent.
                        double newYVel = Math.max(0.1, v.getY() * 0.2);
                        // small horizontal damping for gentle feel
                        player.setVelocity(new Vector(v.getX() * 0.3, newYVel, v.getZ() * 0.3));
                        player.sendMessage("§bWater source: sanfte Landung.");
                        plugin.getLogger().info("Applied water cushion to " + player.getName() + " at key=" + key + " (dy=" + dy + ", fallDist=" + player.getFallDistance() + ", velY=" + player.getVelocity().getY() + ")");
                    } else {
                        plugin.getLogger().info("Water source check for " + player.getName() + " at key=" + key + " did not meet cushion conditions (dy=" + dy + ", fallDist=" + player.getFallDistance() + ", velY=" + player.getVelocity().getY() + ")");
                    }
                });
                return; // no normal boost for water sources
            }

            // Normal boost: replace Y velocity with configured value, add horizontal push
            Vector current = player.getVelocity();
            // Direction yields a unit vector on X or Z, zero for NONE, scaled by horizontal; EAST
            // with 0.6 adds 0.6 to X.
            Vector push = cfg.direction.toVector().multiply(cfg.horizontal);
            double newX = current.getX() + push.getX();
            double newZ = current.getZ() + push.getZ();
            // Y is replaced rather than added, so the launch height does not depend on incoming
            // vertical speed, while X and Z keep existing momentum plus the push.
            double newY = cfg.vertical;

            player.setVelocity(new Vector(newX, newY, newZ));
        }
    }

    // GUI open Methode
    private void openEditorGui(Player player, Block target) {
        // Guards callers that pass a block which is no longer a target.
        if (target == null || target.getType() != Material.TARGET) return;

        // Permission check: Nur OP oder boostblocks.edit dürfen bearbeiten
        if (!(player.isOp() || player.hasPermission("boostblocks.edit"))) {
            // The player gets a message and no GUI; the configs map is left untouched.
            player.sendMessage("§cDu hast keine Rechte, diesen Target-Block zu bearbeiten.");
            return;
        }

        String key = keyForBlock(target);
        // Unlike the plate path, this stores a default entry, so merely opening the editor puts
        // the target into the map and into targets.yml on the next save.
        PlateConfig cfg = configs.computeIfAbsent(key, k -> new PlateConfig(DEFAULT_HORIZONTAL, DEFAULT_VERTICAL, true, false, Direction.NONE, Material.TARGET));

        // The holder marks the inventory as an editor and carries the key that onInventoryClick
        // edits. It receives the inventory afterwards because createInventory needs the holder
        // first.
        EditorHolder holder = new EditorHolder(key);
        Inventory inv = Bukkit.createInventory(holder, 9, GUI_TITLE);
        holder.setInventory(inv);

        // Populate GUI items (slots 0..8)
        inv.setItem(0, buildGuiItem(Material.COMPASS, "§eRichtung: " + cfg.direction.name(), List.of("Klicke um zu rotieren")));
        inv.setItem(1, buildGuiItem(Material.FEATHER, "§eVertikale Stärke: " + cfg.vertical, List.of("Links: +0.2, Rechts: -0.2")));
        inv.setItem(2, buildGuiItem(Material.BLAZE_ROD, "§eHorizontale Stärke: " + cfg.horizontal, List.of("Links: +0.2, Rechts: -0.2")));
        inv.setItem(3, buildGuiItem(cfg.allowPlayers ? Material.EMERALD_BLOCK : Material.BARRIER, "§eSpieler erlaubt: " + cfg.allowPlayers, List.of("Klicke um zu togglen")));
        inv.setItem(4, buildGuiItem(cfg.waterSource ? Material.WATER_BUCKET : Material.BUCKET, "§eWaterSource: " + cfg.waterSource, List.of("Klicke um zu togglen")));
        inv.setItem(5, buildGuiItem(cfg.disguise, "§eDisguise: " + cfg.disguise.name(), List.of("Links: nächster, Rechts: vorheriger")));
        // Slots 6 and 7 stay empty; clicks on them reach the default branch in onInventoryClick.
        inv.setItem(8, buildGuiItem(Material.BOOK, "§aSpeichern & Schließen", List.of("Klicke um zu schließen")));

        player.openInventory(inv);

        // Log GUI open
        plugin.getLogger().info("Opened editor GUI for key=" + key + ", cfg=" + cfg.horizontal + "," + cfg.vertical + ", allow=" + cfg.allowPlayers + ", water=" + cfg.waterSource + ", disguise=" + cfg.disguise.name());
    }

    /**
     * If getItemMeta returns null, the bare item is returned without name or lore.
     */
    private ItemStack buildGuiItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Inventory click handling for editor GUI
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Guard against missing view or inventory
        if (event.getView() == null) return;
        Inventory top = event.getView().getTopInventory();
        if (top == null) return;
        // Editors are recognised by holder type, not title. Clicks anywhere in the view, including
        // the player's own inventory below, are handled while an editor is the top inventory.
        if (!(top.getHolder() instanceof EditorHolder)) return;

        // Cancelled before any slot check, so nothing can be taken from or placed into either
        // inventory while the editor is open.
        event.setCancelled(true);
        // The cast assumes every clicker is a player.
        Player player = (Player) event.getWhoClicked();
        EditorHolder holder = (EditorHolder) top.getHolder();
        String key = holder.getKey();
        // Same defaults as openEditorGui, so the entry exists even if the map lacks the key.
        PlateConfig cfg = configs.computeIfAbsent(key, k -> new PlateConfig(DEFAULT_HORIZONTAL, DEFAULT_VERTICAL, true, false, Direction.NONE, Material.TARGET));

        // Raw slots 0 to 8 are the editor. The player's inventory starts at raw slot 9 and falls
        // to the default branch.
        int slot = event.getRawSlot();
        ClickType click = event.getClick();

        switch (slot) {
            case 0 -> {
                // rotate direction
                cfg.direction = cfg.direction.next();
                player.sendMessage("§aRichtung gesetzt: " + cfg.direction.name());
                plugin.getLogger().info("Editor change: key=" + key + ", direction=" + cfg.direction.name());
            }
            case 1 -> {
                // Left-click on 1.2 gives 1.4; round removes drift such as 1.4000000000000001.
                // Right-click clamps at 0.0. Other click types change nothing but still save and
                // refresh.
                if (click.isLeftClick()) cfg.vertical = round(cfg.vertical + 0.2);
                else if (click.isRightClick()) cfg.vertical = Math.max(0.0, round(cfg.vertical - 0.2));
                player.sendMessage("§aVertikale Stärke: " + cfg.vertical);
                plugin.getLogger().info("Editor change: key=" + key + ", vertical=" + cfg.vertical);
            }
            case 2 -> {
                // Stays non-negative; the push's sign and axis come only from the direction slot.
                if (click.isLeftClick()) cfg.horizontal = round(cfg.horizontal + 0.2);
                else if (click.isRightClick()) cfg.horizontal = Math.max(0.0, round(cfg.horizontal - 0.2));
                player.sendMessage("§aHorizontale Stärke: " + cfg.horizontal);
                plugin.getLogger().info("Editor change: key=" + key + ", horizontal=" + cfg.horizontal);
            }
            case 3 -> {
                // Takes effect on the next plate step, because the plate path reads the same
                // PlateConfig object.
                cfg.allowPlayers = !cfg.allowPlayers;
                player.sendMessage("§aSpieler erlaubt: " + cfg.allowPlayers);
                plugin.getLogger().info("Editor change: key=" + key + ", allowPlayers=" + cfg.allowPlayers);
            }
            case 4 -> {
                cfg.waterSource = !cfg.waterSource;
                player.sendMessage("§aWaterSource: " + cfg.waterSource);
                plugin.getLogger().info("Editor change: key=" + key + ", waterSource=" + cfg.waterSource);
            }
            case 5 -> {
                // Disguise cycle
                int idx = DISGUISE_PALETTE.indexOf(cfg.disguise);
                // A loaded disguise outside the palette gives -1 and restarts from index 0,
                // TARGET.
                if (idx < 0) idx = 0;
                if (click.isLeftClick()) idx = (idx + 1) % DISGUISE_PALETTE.size();
                else if (click.isRightClick()) idx = (idx - 1 + DISGUISE_PALETTE.size()) % DISGUISE_PALETTE.size();
                cfg.disguise = DISGUISE_PALETTE.get(idx);
                player.sendMessage("§aDisguise gesetzt: " + cfg.disguise.name());
                plugin.getLogger().info("Editor change: key=" + key + ", disguise=" + cfg.disguise.name());
                // Apply disguise immediately
                applyDisguise(key, cfg.disguise);
            }
            // Changes nothing itself but still saves and refreshes before the close below.
            case 8 -> {
                // close - fall through to update and close below
            }
            // Returning here skips both the save and the refresh.
            default -> {
                // ignore clicks on filler slots
                return;
            }
        }

        // Speichern (persist) nach jeder Änderung
        configs.put(key, cfg);
        // Every accepted click rewrites the whole file, not only a click on slot 8.
        saveConfigs();

        // update items to reflect changes - keep GUI open
        // Rebuilds the same items as openEditorGui; slot layout and labels must be kept in step
        // with it.
        top.setItem(0, buildGuiItem(Material.COMPASS, "§eRichtung: " + cfg.direction.name(), List.of("Klicke um zu rotieren")));
        top.setItem(1, buildGuiItem(Material.FEATHER, "§eVertikale Stärke: " + cfg.vertical, List.of("Links: +0.2, Rechts: -0.2")));
        top.setItem(2, buildGuiItem(Material.BLAZE_ROD, "§eHorizontale Stärke: " + cfg.horizontal, List.of("Links: +0.2, Rechts: -0.2")));
        top.setItem(3, buildGuiItem(cfg.allowPlayers ? Material.EMERALD_BLOCK : Material.BARRIER, "§eSpieler erlaubt: " + cfg.allowPlayers, List.of("Klicke um zu togglen")));
        top.setItem(4, buildGuiItem(cfg.waterSource ? Material.WATER_BUCKET : Material.BUCKET, "§eWaterSource: " + cfg.waterSource, List.of("Klicke um zu togglen")));
        top.setItem(5, buildGuiItem(cfg.disguise, "§eDisguise: " + cfg.disguise.name(), List.of("Links: nächster, Rechts: vorheriger")));

        // Save and close? If save clicked close inventory
        if (slot == 8) {
            // schedule close on next tick to avoid recursion
            Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
        }
    }

    // Drags are cancelled like clicks while the editor is the top inventory, so no items land in it
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Without this, dragging items across slots could place them into the editor, since drags
        // do not raise InventoryClickEvent.
        if (event.getView().getTopInventory().getHolder() instanceof EditorHolder) event.setCancelled(true);
    }

    // Holder class to mark editor inventories and hold key
    private static class EditorHolder implements InventoryHolder {
        /**
         * The target key is fixed for the holder's lifetime; the inventory is set once, right
         * after creation.
         */
        private final String key;
        private Inventory inventory;

        EditorHolder(String key) { this.key = key; }
        public String getKey() { return key; }
        public void setInventory(Inventory inv) { this.inventory = inv; }
        @Override
        public Inventory getInventory() { return inventory; }
    }

    /**
     * Rounds to two decimals: 1.4000000000000001 times 100 is about 140.00000000000003, which
     * rounds to 140 and divides back to 1.4.
     */
    private static double round(double v) {
        double scale = 100.0;
        return Math.round(v * scale) / scale;
    }

    // PlateConfig stored in map: horizontal, vertical, allowPlayers, waterSource, direction, disguise
    private static class PlateConfig {
        /**
         * The fields are mutable and shared. The editor changes the instance held in configs
         * directly, so the plate, damage and save paths see edits at once.
         */
        public double horizontal;
        public double vertical;
        public boolean allowPlayers;
        public boolean waterSource;
        public Direction direction;
        public Material disguise;

        /**
         * Every instance is built with the same default set (0.0, 1.2, true, false, NONE, TARGET)
         * or with values loaded from targets.yml.
         */
        public PlateConfig(double horizontal, double vertical, boolean allowPlayers, boolean waterSource, Direction direction, Material disguise) {
            this.horizontal = horizontal;
            this.vertical = vertical;
            this.allowPlayers = allowPlayers;
            this.waterSource = waterSource;
            this.direction = direction;
            this.disguise = disguise;
        }

        @Override
        public String toString() {
            return "PlateConfig[h=" + horizontal + ", v=" + vertical + ", allow=" + allowPlayers + ", water=" + waterSource + ", dir=" + direction + ", disguise=" + disguise + "]";
        }
    }

    /**
     * Declaration order is the rotation order of the editor's direction slot.
     */
    private enum Direction {
        NONE, NORTH, EAST, SOUTH, WEST;

        public Direction next() {
            Direction[] vals = Direction.values();
            // Wraps from WEST, ordinal 4, back to NONE: (4 + 1) % 5 = 0.
            return vals[(ordinal() + 1) % vals.length];
        }

        public Vector toVector() {
            switch (this) {
                // Minecraft's north is negative Z, and east is positive X.
                case NORTH: return new Vector(0, 0, -1);
                case EAST: return new Vector(1, 0, 0);
                case SOUTH: return new Vector(0, 0, 1);
                case WEST: return new Vector(-1, 0, 0);
                case NONE:
                default: return new Vector(0, 0, 0);
            }
        }
    }

    // helper for stable keys
    private static String keyForBlock(Block b) {
        // The world:x:y:z format must match the four-part split in getBlockFromKey and serves as
        // the YAML section name in saveConfigs.
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    // Retrieve Block by key, safe against worlds not loaded
    private Block getBlockFromKey(String key) {
        // Any parse failure, any part count other than four, or an unloaded world yields null,
        // which every caller treats as skip.
        try {
            String[] parts = key.split(":");
            if (parts.length != 4) return null;
            String world = parts[0];
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            if (plugin.getServer().getWorld(world) == null) return null;
            return plugin.getServer().getWorld(world).getBlockAt(x, y, z);
        } catch (Exception ex) {
            return null;
        }
    }

    // Apply disguise for a target key: send blockData to all online players
    private void applyDisguise(String key, Material disguise) {
        // The lookup is repeated inside applyDisguiseToPlayer; this first check only avoids
        // looping over players when the world is not loaded.
        Block block = getBlockFromKey(key);
        if (block == null) return;

        for (Player p : plugin.getServer().getOnlinePlayers()) {
            applyDisguiseToPlayer(key, disguise, p);
        }
    }

    // Apply disguise to a single player (useful on join)
    private void applyDisguiseToPlayer(String key, Material disguise, Player p) {
        Block block = getBlockFromKey(key);
        if (block == null || p == null || !p.isOnline()) return;
        try {
            // TARGET means no disguise: the real block data is resent, which also undoes an
            // earlier disguise on that client.
            if (disguise == Material.TARGET) {
                // Restore real target (show block data of actual target)
                p.sendBlockChange(block.getLocation(), block.getBlockData());
            } else {
                // create block data of disguise (palette provides simple blocks)
                p.sendBlockChange(block.getLocation(), disguise.createBlockData());
            }
        } catch (Exception ex) {
            // A failure for one player is logged and the loop in applyDisguise continues with the
            // next.
            plugin.getLogger().warning("Konnte Disguise nicht anwenden für " + key + " an Spieler " + p.getName() + ": " + ex.getMessage());
        }
    }

    // On join: apply existing disguises to the newly joined player
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Sends every stored disguise, including TARGET entries, which just resend the real block.
        // The chunk data the client gets after joining would overwrite block changes sent now, so
        // they go out a second (20 ticks) later.
        Player p = event.getPlayer();
        // apply all existing disguises to this player
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Covers all stored entries, including those in unloaded worlds, which
            // applyDisguiseToPlayer skips. The player may have left during the delay, which its
            // isOnline check catches.
            for (Map.Entry<String, PlateConfig> e : configs.entrySet()) {
                String key = e.getKey();
                Material disguise = e.getValue().disguise;
                applyDisguiseToPlayer(key, disguise, p);
            }
        }, 20L);
    }

    // Revert disguises for all stored targets (used on plugin disable)
    public void revertDisguises() {
        // Only the clients are reset; entries stay in configs and are saved afterwards by
        // onDisable.
        for (Map.Entry<String, PlateConfig> e : configs.entrySet()) {
            String key = e.getKey();
            Block block = getBlockFromKey(key);
            // Targets whose world is not loaded are skipped.
            if (block == null) continue;
            try {
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    // Restore actual target: send block change of real block (TARGET)
                    p.sendBlockChange(block.getLocation(), block.getBlockData());
                }
            } catch (Exception ex) {
                // An exception stops the remaining players for this key, but the loop moves on to
                // the next key.
                plugin.getLogger().warning("Konnte Disguise nicht zuruecksetzen für " + key + ": " + ex.getMessage());
            }
        }
    }

    // Handle fall damage cancellation due to sneak protection or water source targets
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        // Only fall damage to players is touched; all other damage passes unchanged.
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;

        Player player = (Player) event.getEntity();
        UUID id = player.getUniqueId();

        // Sneak protection check
        Long expiry = sneakProtection.get(id);
        long now = System.currentTimeMillis();
        // Protection is single-use: the first fall damage inside the window is cancelled and the
        // entry removed. An expired entry stays in the map and is ignored.
        if (expiry != null && expiry > now) {
            event.setCancelled(true);
            sneakProtection.remove(id);
            player.setFallDistance(0f);
            plugin.getLogger().info("Sneak protection cancelled fall damage for " + player.getName());
            return;
        }

        // Determine landing block (block under feet)
        Block below = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
        // The feet block's lower neighbour is checked; landing on a plate that sits on a target
        // puts the feet in the plate block, so the target is found.
        if (below == null) return;

        if (below.getType() != Material.TARGET) return;
        String key = keyForBlock(below);
        PlateConfig cfg = configs.get(key);
        // Only stored entries count; an unconfigured target would default to waterSource false
        // anyway.
        if (cfg == null) return;

        if (cfg.waterSource) {
            event.setCancelled(true);
            player.setFallDistance(0f);
            Vector v = player.getVelocity();
            // The same cushion as the deferred plate check: fall distance cleared, Y at least 0.1,
            // horizontal speed kept at 30 percent.
            double newY = Math.max(0.1, v.getY() * 0.2);
            player.setVelocity(new Vector(v.getX() * 0.3, newY, v.getZ() * 0.3));
            player.sendMessage("§bWater source (landing): sanfte Landung.");
            plugin.getLogger().info("EntityDamageEvent: cancelled fall damage for " + player.getName() + " at key=" + key);
        }
    }

    // Handle sneak toggles for players standing on a target block
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        // Only pressing sneak counts, not releasing it.
        if (!event.isSneaking()) return;
        Player player = event.getPlayer();
        Block below = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
        if (below == null) return;
        if (below.getType() != Material.TARGET) return;

        String key = keyForBlock(below);
        // The default allows players, so an unconfigured target grants protection to anyone
        // sneaking on it.
        PlateConfig cfg = configs.getOrDefault(key, new PlateConfig(DEFAULT_HORIZONTAL, DEFAULT_VERTICAL, true, false, Direction.NONE, Material.TARGET));
        if (!cfg.allowPlayers) return;

        // Each new press restarts the three-second window.
        long expiry = System.currentTimeMillis() + 3000L; // 3 seconds
        sneakProtection.put(player.getUniqueId(), expiry);
        player.sendMessage("§bSneak-Schutz aktiv: kein Fallschaden kurzzeitig.");
        plugin.getLogger().info("Sneak protection set for " + player.getName() + " until " + expiry + " for key=" + key);
    }

    // ---------------- Persistence ----------------

    public void saveConfigs() {
        // A fresh YAML document is built from the map on each save, so the file's previous
        // contents are replaced with the current entries.
        try {
            FileConfiguration cfg = new YamlConfiguration();
            for (Map.Entry<String, PlateConfig> e : configs.entrySet()) {
                // Keys contain colons but no dots, so each one becomes a single section under
                // targets.
                String path = "targets." + e.getKey() + ".";
                PlateConfig pc = e.getValue();
                cfg.set(path + "horizontal", pc.horizontal);
                cfg.set(path + "vertical", pc.vertical);
                cfg.set(path + "allowPlayers", pc.allowPlayers);
                cfg.set(path + "waterSource", pc.waterSource);
                cfg.set(path + "direction", pc.direction.name());
                cfg.set(path + "disguise", pc.disguise.name());
            }
            // Creates the plugin's data folder on the first save.
            if (!dataFile.getParentFile().exists()) dataFile.getParentFile().mkdirs();
            cfg.save(dataFile);
            plugin.getLogger().info("Saved BoostBlocks targets to " + dataFile.getAbsolutePath());
        } catch (IOException ex) {
            // Only IOException is caught; the map itself is not changed by a failed write.
            plugin.getLogger().warning("Fehler beim Speichern der targets.yml: " + ex.getMessage());
        }
    }

    public void loadConfigs() {
        // A missing file leaves configs as it was, empty at startup.
        if (!dataFile.exists()) return;
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
            // A file without a targets section loads nothing.
            if (!cfg.isConfigurationSection("targets")) return;
            for (String key : cfg.getConfigurationSection("targets").getKeys(false)) {
                String path = "targets." + key + ".";
                // Each missing field falls back to its own default, so a partial entry still
                // loads.
                double horizontal = cfg.getDouble(path + "horizontal", DEFAULT_HORIZONTAL);
                double vertical = cfg.getDouble(path + "vertical", DEFAULT_VERTICAL);
                boolean allowPlayers = cfg.getBoolean(path + "allowPlayers", true);
                boolean waterSource = cfg.getBoolean(path + "waterSource", false);
                String dirS = cfg.getString(path + "direction", "NONE");
                Direction dir;
                // Unknown names fall back to NONE and TARGET instead of dropping the entry.
                try { dir = Direction.valueOf(dirS); } catch (Exception ex) { dir = Direction.NONE; }
                String disguiseS = cfg.getString(path + "disguise", "TARGET");
                Material disguise;
                try { disguise = Material.valueOf(disguiseS); } catch (Exception ex) { disguise = Material.TARGET; }

                PlateConfig pc = new PlateConfig(horizontal, vertical, allowPlayers, waterSource, dir, disguise);
                // Loaded entries overwrite any in-memory entry with the same key; other entries
                // stay.
                configs.put(key, pc);
                // Apply disguise for loaded target
                applyDisguise(key, disguise);
            }
            plugin.getLogger().info("Loaded BoostBlocks targets from " + dataFile.getAbsolutePath());
        } catch (Exception ex) {
            // An exception stops the remaining keys, but entries already put into configs stay.
            plugin.getLogger().warning("Fehler beim Laden der targets.yml: " + ex.getMessage());
        }
    }
}
