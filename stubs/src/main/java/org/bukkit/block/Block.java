// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Biome getBiome();

    Material getType();

    int getY();
}
