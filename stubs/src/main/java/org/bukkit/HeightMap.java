// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit;

public enum HeightMap {
    MOTION_BLOCKING_NO_LEAVES,
    OCEAN_FLOOR,
    WORLD_SURFACE
}
