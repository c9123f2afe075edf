// Stand-in for the Bukkit server API, not its real code: only the members that BiomeLock and bStats call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface Player extends CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
}
