// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The server sets the public fields as the player acts; what the plug-in or the server sends or sets
 * is printed, one line each, and kept in received.
 */
public class Player implements Entity {
    public final List<String> received = new ArrayList<>();
    public final Set<String> permissions = new HashSet<>();
    public Location location;
    public Vector velocity = new Vector(0, 0, 0);
    public float fallDistance;
    public boolean sneaking;
    public boolean online = true;
    public Inventory openInventory;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean op;

    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public boolean isOnline() { return online; }
    public boolean isOp() { return op; }
    /**
     * Only the granted set counts; in Bukkit, ops also hold any permission whose default is op,
     * which is the default for undeclared nodes.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public boolean isSneaking() { return sneaking; }
    public Location getLocation() { return location; }
    public Vector getVelocity() { return velocity; }
    public float getFallDistance() { return fallDistance; }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
        receive("velocity " + velocity);
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
        receive("fall distance " + fallDistance);
    }

    public void sendMessage(String message) { receive("message " + message); }

    public void sendBlockChange(Location location, BlockData data) {
        receive("block change " + location + " " + data.getMaterial());
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        receive("opened " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) receive("slot " + slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName());
        }
    }

    /**
     * Fires no InventoryCloseEvent, as Bukkit's closeInventory does; it only clears openInventory.
     */
    public void closeInventory() {
        openInventory = null;
        receive("closed inventory");
    }

    public void receive(String line) {
        received.add(line);
        System.out.println(name + ": " + line);
    }
}
