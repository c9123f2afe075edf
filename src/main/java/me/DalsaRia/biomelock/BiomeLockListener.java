package me.DalsaRia.biomelock;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps other teleports out of locked biomes and drops a player's teleport state on quit.
 */
final class BiomeLockListener implements Listener {
    private final BiomeLock plugin;
    private final LockedBiomeManager biomeManager;

    BiomeLockListener(BiomeLock plugin, LockedBiomeManager biomeManager) {
        this.plugin = plugin;
        this.biomeManager = biomeManager;
    }

    /**
     * The plugin's own teleports and bypass holders pass untouched. A teleport into a locked biome
     * goes to a safe spot near its destination instead, or is cancelled when there is none.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (plugin.isPluginTeleport(player) || plugin.hasBypass(player) || !biomeManager.isLocked(event.getTo())) {
            return;
        }

        Optional<Location> safeLocation = plugin.findSafeLocationOutside(event.getTo());
        if (safeLocation.isPresent()) {
            event.setTo(safeLocation.get());
        } else {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.forgetPlayer(event.getPlayer());
    }
}
