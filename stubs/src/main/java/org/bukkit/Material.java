// Stand-in for the Bukkit API, which is not served here.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, TARGET, STONE, GRASS_BLOCK, DIRT, OAK_PLANKS, STONE_BRICKS, GLASS, EMERALD_BLOCK, DIAMOND_BLOCK, GOLD_BLOCK,
    LIGHT_WEIGHTED_PRESSURE_PLATE, HEAVY_WEIGHTED_PRESSURE_PLATE, COMPASS, FEATHER, BLAZE_ROD, BARRIER, WATER_BUCKET,
    BUCKET, BOOK;

    public BlockData createBlockData() { return new BlockData(this); }
}
