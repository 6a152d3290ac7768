// Stand-in for the Bukkit API and the Minecraft server, which are not served here.
package org.bukkit.block;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Has no equals or hashCode, so two Blocks at one position differ, unlike the server's real
 * blocks.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
    public void setType(Material type) { world.blocks.put(List.of(x, y, z), type); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public BlockData getBlockData() { return getType().createBlockData(); }
}
