// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;

public class World {
    // Block types by [x, y, z]; a position not in the map is AIR.
    public final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
}
