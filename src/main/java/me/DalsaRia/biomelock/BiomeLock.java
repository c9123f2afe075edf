/*
 * Keeps players out of locked biomes by moving them to a spot found by the safe-teleport service,
 * both on a one-second repeating sweep and on demand from commands. On enable it loads settings
 * from config.yml, builds the biome manager and teleport service, wires the command handler and
 * listener, then starts the sweep. Each move goes through teleportByPlugin, which marks the player
 * in pluginTeleports only for the length of the teleport call. Success is judged by re-checking
 * the player's actual location against the manager, and a per-player timestamp map throttles
 * repeated failed attempts.
 */
package me.DalsaRia.biomelock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bstats.bukkit.Metrics;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class BiomeLock extends JavaPlugin {
    static final String ADMIN_PERMISSION = "biomelock.admin";
    static final String BYPASS_PERMISSION = "biomelock.bypass";

    private static final long TICKS_PER_SECOND = 20L;
    private static final int BSTATS_PLUGIN_ID = 31797;

    private LockedBiomeManager biomeManager;
    private SafeTeleportService safeTeleportService;
    private BukkitTask enforcementTask;
    private final Set<UUID> pluginTeleports = new HashSet<>();
    /**
     * Epoch-millisecond time of the last attempt per player that passed the cooldown check;
     * removed on a successful move, so the next attempt is never delayed.
     */
    private final Map<UUID, Long> lastTeleportAttemptAt = new HashMap<>();

    private int safeTeleportMaxRadius;
    private boolean safeTeleportSurfaceOnly;
    private boolean safeTeleportAllowWater;
    private long safeTeleportRetryCooldownMillis;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when none exists; settings are
        // loaded before anything can read their getters.
        saveDefaultConfig();
        reloadConfig();
        loadSettings();

        this.biomeManager = new LockedBiomeManager(this);
        this.safeTeleportService = new SafeTeleportService(this, biomeManager);
        this.biomeManager.loadFromConfig();

        BiomeLockCommand commandHandler = new BiomeLockCommand(this, biomeManager);
        PluginCommand biomeLockCommand = getCommand("biomelock");
        if (biomeLockCommand != null) {
            biomeLockCommand.setExecutor(commandHandler);
            biomeLockCommand.setTabCompleter(commandHandler);
        }

        getServer().getPluginManager().registerEvents(new BiomeLockListener(this, biomeManager), this);
        new Metrics(this, BSTATS_PLUGIN_ID);

        // Sweeps every 20 ticks (one second) after a one-second delay; the runTask below also
        // sweeps on the next tick, so players already online are handled at once.
        this.enforcementTask = getServer().getScheduler().runTaskTimer(this, this::teleportAllPlayersOutOfLockedBiomes, TICKS_PER_SECOND, TICKS_PER_SECOND);
        getServer().getScheduler().runTask(this, this::teleportAllPlayersOutOfLockedBiomes);

        getLogger().info("Loaded " + biomeManager.lockedBiomeKeys().size() + " locked biome(s).");
    }

    @Override
    public void onDisable() {
        if (enforcementTask != null) {
            enforcementTask.cancel();
            enforcementTask = null;
        }

        pluginTeleports.clear();
        lastTeleportAttemptAt.clear();
    }

    void reloadPluginConfig() {
        // Order matters: config is re-read from disk, then settings and the locked list are
        // rebuilt from it, and only then are players swept against the new list.
        reloadConfig();
        loadSettings();
        biomeManager.loadFromConfig();
        teleportAllPlayersOutOfLockedBiomes();
    }

    boolean teleportOut(Player player) {
        return teleportOut(player, true);
    }

    /**
     * Returns true only when the player ends outside every locked biome; the spawn fallback is
     * tried only when the first teleport succeeded but still left the player in a locked biome.
     */
    boolean teleportOut(Player player, boolean notifyPlayer) {
        if (player == null || hasBypass(player)) {
            return false;
        }

        // canAttemptTeleport also stores this attempt's time, so any failure below leaves the
        // player throttled until the cooldown passes.
        if (!canAttemptTeleport(player)) {
            // Still within the retry cooldown
            return false;
        }

        Optional<Location> safeLocation = safeTeleportService.findSafeLocationOutside(player.getLocation());
        if (safeLocation.isEmpty()) {
            if (notifyPlayer) {
                sendMessage(player, "no-safe-location", "&cCould not find a safe location outside the locked biome.");
            }
            return false;
        }

        boolean teleported = teleportByPlugin(player, safeLocation.get());
        if (teleported && biomeManager.isLocked(player.getLocation())) {
            Optional<Location> fallback = findSpawnFallback(player.getWorld());
            teleported = fallback.isPresent() && teleportByPlugin(player, fallback.get());
        }

        // A teleport that succeeded but landed in a locked biome still counts as failure and keeps
        // the cooldown entry.
        teleported = teleported && !biomeManager.isLocked(player.getLocation());

        if (teleported) {
            lastTeleportAttemptAt.remove(player.getUniqueId());
        }

        if (teleported && notifyPlayer) {
            sendMessage(player, "teleported-out", "&eYou were teleported out of a locked biome.");
        }
        return teleported;
    }

    /**
     * Unlike teleportOut, this ignores bypass and the cooldown, and falls back to spawn whenever
     * the first attempt fails for any reason, including no location found or a refused teleport.
     */
    boolean forceTeleportOut(Player player) {
        if (player == null) {
            return false;
        }

        Optional<Location> safeLocation = safeTeleportService.findSafeLocationOutside(player.getLocation());
        if (safeLocation.isPresent() && teleportByPlugin(player, safeLocation.get()) && !biomeManager.isLocked(player.getLocation())) {
            lastTeleportAttemptAt.remove(player.getUniqueId());
            return true;
        }

        // Fall back to a safe spot near the world spawn
        Optional<Location> fallback = findSpawnFallback(player.getWorld());
        boolean teleported = fallback.isPresent() && teleportByPlugin(player, fallback.get()) && !biomeManager.isLocked(player.getLocation());
        if (teleported) {
            lastTeleportAttemptAt.remove(player.getUniqueId());
        }
        return teleported;
    }

    Optional<Location> findSafeLocationOutside(Location origin) {
        return safeTeleportService.findSafeLocationOutside(origin);
    }

    /**
     * Each matching player goes through teleportOut, so bypass, cooldown and the player message
     * all apply.
     */
    void teleportAllPlayersOutOfBiome(NamespacedKey biomeKey) {
        for (Player player : getServer().getOnlinePlayers()) {
            if (hasBypass(player) || !biomeManager.isLocationInBiome(player.getLocation(), biomeKey)) {
                continue;
            }

            teleportOut(player);
        }
    }

    /**
     * With the default 3-second cooldown and the 1-second sweep, a player who cannot be moved gets
     * the failure message about every three seconds.
     */
    void teleportAllPlayersOutOfLockedBiomes() {
        for (Player player : getServer().getOnlinePlayers()) {
            if (hasBypass(player) || !biomeManager.isLocked(player.getLocation())) {
                continue;
            }

            teleportOut(player);
        }
    }

    boolean hasBypass(Player player) {
        return player.hasPermission(BYPASS_PERMISSION);
    }

    boolean isPluginTeleport(Player player) {
        return pluginTeleports.contains(player.getUniqueId());
    }

    // getters for settings used in safe teleport
    int safeTeleportMaxRadius() {
        return safeTeleportMaxRadius;
    }

    boolean safeTeleportSurfaceOnly() {
        return safeTeleportSurfaceOnly;
    }

    boolean safeTeleportAllowWater() {
        return safeTeleportAllowWater;
    }

    void forgetPlayer(Player player) {
        UUID uniqueId = player.getUniqueId();
        pluginTeleports.remove(uniqueId);
        lastTeleportAttemptAt.remove(uniqueId);
    }

    /**
     * Example: with the default prefix and fallback "&eHi", the text is "&8[&aBiomeLock&8] &r&eHi"
     * before '&' codes become colour codes; both parts can be overridden under messages.* in
     * config.
     */
    String message(String path, String fallback) {
        String prefix = getConfig().getString("messages.prefix", "&8[&aBiomeLock&8] &r");
        String body = getConfig().getString("messages." + path, fallback);
        return colorize(prefix + body);
    }

    void sendMessage(CommandSender sender, String path, String fallback) {
        sender.sendMessage(message(path, fallback));
    }

    // Marks the player while teleporting so listeners can recognise plugin-initiated teleports
    private boolean teleportByPlugin(Player player, Location location) {
        pluginTeleports.add(player.getUniqueId());
        try {
            // The finally block clears the mark even when teleport returns false or throws, so a
            // failed move never leaves the player flagged.
            return player.teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
        } finally {
            pluginTeleports.remove(player.getUniqueId());
        }
    }

    private Optional<Location> findSpawnFallback(World world) {
        if (world == null) {
            return Optional.empty();
        }

        return safeTeleportService.findSafeLocationOutside(world.getSpawnLocation());
    }

    /**
     * Example with a 3000 ms cooldown: an attempt at t=10000 is stored; one at t=12000 is refused
     * (2000 < 3000) and does not update the stamp; one at t=13000 passes and is stored.
     */
    private boolean canAttemptTeleport(Player player) {
        long now = System.currentTimeMillis();
        Long lastAttempt = lastTeleportAttemptAt.get(player.getUniqueId());
        if (lastAttempt != null && now - lastAttempt < safeTeleportRetryCooldownMillis) {
            return false;
        }

        lastTeleportAttemptAt.put(player.getUniqueId(), now);
        return true;
    }

    private void loadSettings() {
        // A negative radius becomes 0; cooldown seconds below 1 become 1, so 0 gives 1000 ms and
        // the default 3 gives 3000 ms.
        this.safeTeleportMaxRadius = Math.max(0, getConfig().getInt("safe-teleport.max-radius", 512));
        this.safeTeleportSurfaceOnly = getConfig().getBoolean("safe-teleport.surface-only", true);
        this.safeTeleportAllowWater = getConfig().getBoolean("safe-teleport.allow-water", false);
        this.safeTeleportRetryCooldownMillis = Math.max(1L, getConfig().getLong("safe-teleport.retry-cooldown-seconds", 3L)) * 1000L;
    }

    private String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
