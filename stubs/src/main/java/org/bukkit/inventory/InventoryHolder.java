// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
