// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit.block;

import org.bukkit.Keyed;

public interface Biome extends Keyed {
}
