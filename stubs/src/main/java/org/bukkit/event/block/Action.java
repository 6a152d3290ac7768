// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.event.block;

public enum Action {
    PHYSICAL, RIGHT_CLICK_BLOCK
}
