// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    WATER,
    LAVA;

    public boolean isSolid() {
        return this == STONE;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
