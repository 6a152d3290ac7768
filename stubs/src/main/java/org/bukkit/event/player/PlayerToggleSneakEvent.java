// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent {
    private final Player player;
    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        this.player = player;
        this.sneaking = sneaking;
    }

    public Player getPlayer() { return player; }
    public boolean isSneaking() { return sneaking; }
}
