/*
 * Each test builds blocks and players through StandInServer's text commands, may write targets.yml
 * first, then loads the plug-in and checks what follows: the lines each Player recorded in
 * received, the editor inventory it opened, whether an event was cancelled, or the saved YAML.
 * Settings written with configure reach the plug-in only through a later start or onPlate, which
 * builds a new server. Helpers turn a player's recorded lines and an editor's slots into lists, so
 * whole sequences can be compared at once.
 */
package de.Talnonor.boostBlocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Drives BoostBlocks as the stand-in server loads it from the test class path, with the same
 * calls that its console commands make.
 */
class BoostBlocksTest {
    /**
     * Prefix of the line Player.sendBlockChange records for the block at 0 64 0; Location prints
     * its coordinates as doubles, so a stone disguise there reads block change 0.0 64.0 0.0 STONE.
     */
    private static final String BLOCK_CHANGE = "block change 0.0 64.0 0.0 ";

    /**
     * A fresh empty folder for each test, so a targets.yml written in one test never reaches
     * another.
     */
    @TempDir
    File dir;
    private StandInServer server;

    // Runs the commands on a new server, then enables the plug-in with the data folder dir/BoostBlocks.
    private void start(String... commands) throws Exception {
        server = new StandInServer();
        run(commands);
        // Loading comes last, so the blocks and players the commands create already exist when the
        // plug-in enables; bob, who joins before loading, still gets the disguise on enable.
        server.load(getClass().getClassLoader(), dir);
    }

    private void run(String... commands) {
        for (String command : commands) server.command(command);
    }

    // alice (op) stands on a light weighted plate over the target at 0 64 0, with her chunks loaded and nothing received yet.
    private Player onPlate() throws Exception {
        // alice joins as op, which the editor tests rely on, and the tp puts her at the centre of
        // the plate's block.
        start("block 0 64 0 TARGET", "block 0 65 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "join alice op", "tick", "tp alice 0.5 65 0.5");
        Player alice = server.player("alice");
        // Drops whatever joining, ticking and teleporting produced, so tests can compare received
        // with exact lists, such as one single message.
        alice.received.clear();
        return alice;
    }

    // Writes targets.yml with the given fields for the target at 0 64 0.
    private void configure(String... fields) throws IOException {
        // Called before start, when the data folder may not exist yet, so its parents are created
        // first.
        Path file = targetsFile();
        Files.createDirectories(file.getParent());
        // The entry key is world:x:y:z, with each field indented under it; configure("disguise:
        // STONE") writes targets:, then world:0:64:0:, then disguise: STONE, each on its own line.
        Files.writeString(file, "targets:\n  world:0:64:0:\n    " + String.join("\n    ", fields) + "\n");
    }

    private Path targetsFile() { return dir.toPath().resolve("BoostBlocks/targets.yml"); }

    /**
     * Throws IndexOutOfBoundsException if the player has received nothing.
     */
    private static String last(Player player) { return player.received.get(player.received.size() - 1); }

    /**
     * Keeps only chat lines that start with the prefix and strips both; with prefix §aRichtung
     * gesetzt: the line message §aRichtung gesetzt: NORTH yields NORTH.
     */
    private static List<String> messages(Player player, String prefix) {
        return player.received.stream().filter(line -> line.startsWith("message " + prefix))
                .map(line -> line.substring("message ".length() + prefix.length())).toList();
    }

    /**
     * Each of the first slots must hold an item, or getItem gives null and this throws.
     */
    private static List<String> names(Inventory inventory, int slots) {
        return IntStream.range(0, slots).mapToObj(i -> inventory.getItem(i).getItemMeta().getDisplayName()).toList();
    }

    /**
     * Enabling sends bob the STONE disguise at once; stopping reverts it to the real TARGET and
     * saves the file, which then also holds vertical: 1.2 although only disguise was configured.
     */
    @Test
    void enableLoadsTargetsAndDisableRevertsAndSaves() throws Exception {
        configure("disguise: STONE");
        start("block 0 64 0 TARGET", "join bob");
        Player bob = server.player("bob");
        assertEquals(List.of(BLOCK_CHANGE + "STONE"), bob.received);
        server.stop();
        assertEquals(List.of(BLOCK_CHANGE + "STONE", BLOCK_CHANGE + "TARGET"), bob.received);
        String yml = Files.readString(targetsFile());
        assertTrue(yml.contains("disguise: STONE") && yml.contains("vertical: 1.2"), yml);
    }

    @Test
    void plateBoostsWithDefaultsOrTheTargetsSettings() throws Exception {
        Player alice = onPlate();
        run("velocity alice 0.1 -0.08 0", "step alice");
        // Defaults keep x and set y to 1.2: velocity 0.1, -0.08, 0 becomes 0.1, 1.2, 0.0.
        assertEquals("velocity 0.1, 1.2, 0.0", last(alice));
        configure("horizontal: 0.6", "vertical: 2.0", "direction: EAST");
        // A new server is needed to load the changed file; with horizontal 0.6 toward EAST and
        // vertical 2.0, x becomes 0.1 + 0.6 = 0.7 and y becomes 2.0.
        alice = onPlate();
        run("velocity alice 0.1 -0.08 0", "step alice");
        assertEquals("velocity 0.7, 2.0, 0.0", last(alice));
    }

    @Test
    void targetClosedToPlayersDoesNotBoost() throws Exception {
        configure("allowPlayers: false");
        Player alice = onPlate();
        run("velocity alice 0.1 -0.08 0", "step alice");
        // setVelocity would have recorded a line, so a single message and the unchanged y of -0.08
        // show that no boost was applied.
        assertEquals(List.of("message §cDieser Target-Block ist für Spieler deaktiviert."), alice.received);
        assertEquals(-0.08, alice.getVelocity().getY());
    }

    @Test
    void waterSourcePlateCushionsOnTheNextTick() throws Exception {
        configure("waterSource: true");
        Player alice = onPlate();
        run("velocity alice 1.0 -1.0 0.5", "step alice");
        // Nothing is sent during the step itself; one tick later the fall distance is reset and
        // velocity 1.0, -1.0, 0.5 becomes 0.3, 0.1, 0.15, that is x and z times 0.3 and y set to
        // 0.1.
        assertEquals(List.of(), alice.received);
        run("tick");
        assertEquals(List.of("fall distance 0.0", "velocity 0.3, 0.1, 0.15", "message §bWater source: sanfte Landung."), alice.received);
    }

    @Test
    void sneakingProtectsFromTheNextFallOnly() throws Exception {
        Player alice = onPlate();
        // Sneaking away from any target, then stepping on the plate.
        run("tp alice 5 65 5", "sneak alice", "tp alice 0.5 65 0.5", "step alice");
        assertTrue(alice.received.contains("message §bSneak-Schutz aktiv: kein Fallschaden kurzzeitig."));
        // The first fall is cancelled and uses up the protection, so an identical second fall is
        // not.
        assertTrue(server.fall("alice", 5).isCancelled());
        assertFalse(server.fall("alice", 5).isCancelled());
        // Starting to sneak while standing on a bare target.
        run("unsneak alice", "block 2 64 0 TARGET", "tp alice 2.5 65 0.5", "sneak alice");
        assertTrue(server.fall("alice", 5).isCancelled());
        assertFalse(server.fall("alice", 5).isCancelled());
    }

    @Test
    void landingOnAWaterSourceTargetIsCushioned() throws Exception {
        configure("waterSource: true");
        Player alice = onPlate();
        run("velocity alice 0 -1.0 0");
        assertTrue(server.fall("alice", 5).isCancelled());
        // The velocity command records nothing itself, so received holds only what the landing
        // produced.
        assertEquals(List.of("fall distance 0.0", "velocity 0.0, 0.1, 0.0", "message §bWater source (landing): sanfte Landung."), alice.received);
        // The target at 2 64 0 has no entry in targets.yml, so landing on it is not cushioned.
        run("block 2 64 0 TARGET", "tp alice 2.5 65 0.5");
        assertFalse(server.fall("alice", 5).isCancelled());
    }

    @Test
    void sneakRightClickOpensTheEditorForOpsAndEditorsOnly() throws Exception {
        configure("vertical: 2.0", "direction: EAST");
        onPlate();
        // alice is op, bob holds only boostblocks.edit and carol has neither; all three sneak,
        // since only sneaking right-clicks open the editor.
        run("join bob", "join carol", "grant bob boostblocks.edit", "sneak alice", "sneak bob", "sneak carol");
        for (String name : List.of("alice", "bob")) {
            assertTrue(server.rightClick(name, 0, 64, 0).isCancelled());
            Inventory editor = server.player(name).openInventory;
            assertEquals(9, editor.getSize());
            assertEquals(List.of("§eRichtung: EAST", "§eVertikale Stärke: 2.0", "§eHorizontale Stärke: 0.0"), names(editor, 3));
        }
        Player carol = server.player("carol");
        server.rightClick("carol", 0, 64, 0);
        assertNull(carol.openInventory);
        assertEquals("message §cDu hast keine Rechte, diesen Target-Block zu bearbeiten.", last(carol));
    }

    @Test
    void editorClicksChangeSaveAndRefreshAndSlot8Closes() throws Exception {
        Player alice = onPlate();
        // One left click on each of slots 0 to 5 moves every setting one step from its default:
        // direction NONE to NORTH, vertical 1.2 to 1.4, horizontal 0.0 to 0.2, players allowed
        // from true to false, water source from false to true, disguise from TARGET to STONE.
        run("sneak alice", "rightclick alice 0 64 0", "click alice 0 LEFT", "click alice 1 LEFT", "click alice 2 LEFT",
                "click alice 3 LEFT", "click alice 4 LEFT", "click alice 5 LEFT");
        Inventory editor = alice.openInventory;
        assertEquals(List.of("§eRichtung: NORTH", "§eVertikale Stärke: 1.4", "§eHorizontale Stärke: 0.2", "§eSpieler erlaubt: false",
                "§eWaterSource: true", "§eDisguise: STONE"), names(editor, 6));
        // The icons follow the values: a barrier once players are barred, a water bucket once
        // water source is on, and the disguise block itself.
        assertEquals(List.of(Material.BARRIER, Material.WATER_BUCKET, Material.STONE),
                IntStream.range(3, 6).mapToObj(i -> editor.getItem(i).getType()).toList());
        // configure was never called, so the clicks alone wrote this file.
        String yml = Files.readString(targetsFile());
        for (String field : List.of("direction: NORTH", "vertical: 1.4", "horizontal: 0.2", "allowPlayers: false", "waterSource: true", "disguise: STONE")) {
            assertTrue(yml.contains(field), yml);
        }
        run("click alice 8 LEFT");
        // Slot 8 closes the editor only on the next tick, so the same inventory stays open until
        // tick runs.
        assertSame(editor, alice.openInventory);
        run("tick");
        assertNull(alice.openInventory);
    }

    @Test
    void disguiseReachesOnlinePlayersAndLaterJoins() throws Exception {
        onPlate();
        run("join bob", "sneak alice", "rightclick alice 0 64 0", "click alice 5 LEFT");
        // bob is already online, so the disguise reaches him as soon as the click sets it.
        assertEquals(BLOCK_CHANGE + "STONE", last(server.player("bob")));
        // A later join gets the disguise after the chunk data, which would overwrite it.
        run("join carol", "tick 20");
        assertEquals(List.of("chunk data", BLOCK_CHANGE + "STONE"), server.player("carol").received);
    }

    @Test
    void onlyLightPlatesOnTargetsBoostAndOnlySneakRightClicksOnTargetsEdit() throws Exception {
        Player alice = onPlate();
        // Each step misses one condition: a heavy plate on the target, a light plate on stone, a
        // right-click without sneaking, and a sneaking right-click on the plate instead of the
        // target.
        run("block 0 65 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "step alice",
                "block 2 64 0 STONE", "block 2 65 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "tp alice 2.5 65 0.5", "step alice",
                "rightclick alice 0 64 0", "sneak alice", "rightclick alice 0 65 0");
        assertEquals(List.of(), alice.received);
        assertNull(alice.openInventory);
    }

    @Test
    void editorValuesStepRotateAndCycle() throws Exception {
        configure("disguise: BOOK");
        Player alice = onPlate();
        run("sneak alice", "rightclick alice 0 64 0");
        // Five rounds: slot 0 rotates the direction, shift-left on slot 2 raises horizontal by 0.2
        // and right on slot 1 lowers vertical by 0.2, so shift clicks step like plain ones.
        for (int i = 0; i < 5; i++) run("click alice 0 LEFT", "click alice 2 SHIFT_LEFT", "click alice 1 RIGHT");
        // From vertical 0.2, shift-right reaches 0.0 and a further right click stays at 0.0; the
        // disguise starts at BOOK, a left click gives STONE, then two right clicks give TARGET and
        // GOLD_BLOCK.
        run("click alice 1 SHIFT_RIGHT", "click alice 1 RIGHT", "click alice 5 LEFT", "click alice 5 RIGHT", "click alice 5 RIGHT");
        assertEquals(List.of("NORTH", "EAST", "SOUTH", "WEST", "NONE"), messages(alice, "§aRichtung gesetzt: "));
        assertEquals(List.of("0.2", "0.4", "0.6", "0.8", "1.0"), messages(alice, "§aHorizontale Stärke: "));
        assertEquals(List.of("1.0", "0.8", "0.6", "0.4", "0.2", "0.0", "0.0"), messages(alice, "§aVertikale Stärke: "));
        assertEquals(List.of("STONE", "TARGET", "GOLD_BLOCK"), messages(alice, "§aDisguise gesetzt: "));
    }

    @Test
    void clicksOutsideTheEditorSlotsAndDragsAreCancelledAndSaveNothing() throws Exception {
        onPlate();
        run("sneak alice", "rightclick alice 0 64 0");
        // Slots 6 and 7 lie inside the nine-slot editor but have no action, and slot 20 lies
        // outside it; all three are cancelled.
        for (int slot : new int[] {6, 7, 20}) assertTrue(server.click("alice", slot, ClickType.LEFT).isCancelled());
        assertTrue(server.drag("alice").isCancelled());
        // No targets.yml exists afterwards, so none of these clicks saved anything.
        assertFalse(Files.exists(targetsFile()));
    }

    @Test
    void loadingFallsBackToDefaults() throws Exception {
        // UP is not an accepted direction, NOTHING is not a material and high is not a number;
        // each falls back to its default, as do the fields left out.
        configure("direction: UP", "disguise: NOTHING", "vertical: high");
        onPlate();
        server.stop();
        String yml = Files.readString(targetsFile());
        for (String field : List.of("horizontal: 0.0", "vertical: 1.2", "allowPlayers: true", "waterSource: false", "direction: NONE", "disguise: TARGET")) {
            assertTrue(yml.contains(field), yml);
        }
    }
}
