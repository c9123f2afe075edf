// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit;

public interface WorldBorder {
    void setSize(double newSize);

    boolean isInside(Location location);
}
