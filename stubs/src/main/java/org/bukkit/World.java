// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    Location getSpawnLocation();

    boolean isChunkLoaded(int x, int z);

    int getHighestBlockYAt(int x, int z, HeightMap heightMap);

    Block getHighestBlockAt(int x, int z);

    Block getBlockAt(int x, int y, int z);

    WorldBorder getWorldBorder();

    int getMinHeight();

    int getMaxHeight();
}
