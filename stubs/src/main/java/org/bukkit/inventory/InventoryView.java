// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) { this.topInventory = topInventory; }

    public Inventory getTopInventory() { return topInventory; }
}
