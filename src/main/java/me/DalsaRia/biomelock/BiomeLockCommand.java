/*
 * Handles the /biomelock command and its tab completion for admins. onCommand wraps execute so a
 * runtime failure is logged and reported instead of propagating; execute checks permission, then
 * dispatches on the lowercased first argument to one handler per subcommand. Handlers turn text
 * into biome keys through the manager, change or query its lock set, and ask the plugin to move
 * players. Every reply comes from a configurable message template whose %biome%, %biomes% or
 * %player% placeholder is filled in here.
 */
package me.DalsaRia.biomelock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class BiomeLockCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUBCOMMANDS = List.of("lock", "unlock", "list", "reload", "tpout", "status");

    private final BiomeLock plugin;
    private final LockedBiomeManager biomeManager;

    BiomeLockCommand(BiomeLock plugin, LockedBiomeManager biomeManager) {
        this.plugin = plugin;
        this.biomeManager = biomeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            return execute(sender, args);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Command /" + label + " failed", exception);
            plugin.sendMessage(sender, "command-error", "&cBiomeLock hit an error while running that command. Check console for details.");
            // Returning true, as every path here does, stops Bukkit from also printing the
            // plugin.yml usage text.
            return true;
        }
    }

    private boolean execute(CommandSender sender, String[] args) {
        // The console always passes; other senders need biomelock.admin. This is checked before
        // any argument parsing, so unauthorised senders get no usage hints.
        if (!hasAdminPermission(sender)) {
            plugin.sendMessage(sender, "no-permission", "&cYou do not have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            plugin.sendMessage(sender, "usage", "&eUsage: /biomelock <lock|unlock|list|reload|tpout|status>");
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server's default locale, so "LOCK" and
        // "Lock" both dispatch to lock.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "lock" -> lockBiome(sender, args);
            case "unlock" -> unlockBiome(sender, args);
            case "list" -> listBiomes(sender);
            case "reload" -> {
                // The reload re-reads config and sweeps players before the confirmation is sent.
                plugin.reloadPluginConfig();
                plugin.sendMessage(sender, "reload", "&aBiomeLock configuration reloaded.");
            }
            case "tpout" -> teleportPlayerOut(sender, args);
            case "status" -> showStatus(sender, args);
            default -> plugin.sendMessage(sender, "usage", "&eUsage: /biomelock <lock|unlock|list|reload|tpout|status>");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Unauthorised senders get no suggestions, matching the command's own permission check.
        if (!hasAdminPermission(sender)) {
            return Collections.emptyList();
        }

        // args holds every typed token including the partial one being completed, so length 1
        // means the subcommand is being typed and length 2 means its argument.
        if (args.length == 1) {
            return partialMatches(args[0], SUBCOMMANDS);
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase(Locale.ROOT);
            if (subcommand.equals("lock") || subcommand.equals("unlock") || subcommand.equals("status")) {
                return partialMatches(args[1], biomeManager.allBiomeSuggestions());
            }

            if (subcommand.equals("tpout")) {
                List<String> names = Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .collect(Collectors.toList());
                return partialMatches(args[1], names);
            }
        }

        return Collections.emptyList();
    }

    private void lockBiome(CommandSender sender, String[] args) {
        if (args.length != 2) {
            plugin.sendMessage(sender, "usage-lock", "&eUsage: /biomelock lock <biome>");
            return;
        }

        Optional<NamespacedKey> biomeKey = parseBiomeOrMessage(sender, args[1]);
        if (biomeKey.isEmpty()) {
            return;
        }

        String biomeName = biomeKey.get().toString();
        // lock returns false when the key is already in the set; then nothing is saved and no one
        // is moved.
        if (!biomeManager.lock(biomeKey.get())) {
            sendBiomeMessage(sender, "biome-already-locked", "&eBiome &f%biome% &eis already locked.", biomeName);
            return;
        }

        sendBiomeMessage(sender, "biome-locked", "&cBiome &f%biome% &chas been locked.", biomeName);
        // Players are moved after the confirmation, through the non-forced path, so bypass holders
        // and players still in their retry cooldown stay put.
        plugin.teleportAllPlayersOutOfBiome(biomeKey.get());
    }

    private void unlockBiome(CommandSender sender, String[] args) {
        if (args.length != 2) {
            plugin.sendMessage(sender, "usage-unlock", "&eUsage: /biomelock unlock <biome>");
            return;
        }

        Optional<NamespacedKey> biomeKey = parseBiomeOrMessage(sender, args[1]);
        if (biomeKey.isEmpty()) {
            return;
        }

        String biomeName = biomeKey.get().toString();
        // Unlocking moves no one; players in that biome simply stop being swept.
        if (!biomeManager.unlock(biomeKey.get())) {
            sendBiomeMessage(sender, "biome-not-locked", "&eBiome &f%biome% &eis not locked.", biomeName);
            return;
        }

        sendBiomeMessage(sender, "biome-unlocked", "&aBiome &f%biome% &ahas been unlocked.", biomeName);
    }

    private void listBiomes(CommandSender sender) {
        List<String> lockedBiomes = biomeManager.lockedBiomeNames();
        if (lockedBiomes.isEmpty()) {
            plugin.sendMessage(sender, "list-empty", "&aNo biomes are currently locked.");
            return;
        }

        // Names arrive already sorted, e.g. "minecraft:desert, minecraft:plains".
        String message = plugin.message("list-header", "&aLocked biomes: &f%biomes%")
                .replace("%biomes%", String.join(", ", lockedBiomes));
        sender.sendMessage(message);
    }

    private void teleportPlayerOut(CommandSender sender, String[] args) {
        if (args.length != 2) {
            plugin.sendMessage(sender, "usage-tpout", "&eUsage: /biomelock tpout <player>");
            return;
        }

        // An unknown name is echoed back as typed in the reply.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sendPlayerMessage(sender, "target-not-online", "&cPlayer &f%player% &cis not online.", args[1]);
            return;
        }

        // Checked first so a target outside every locked biome is not moved and the sender gets a
        // distinct reply.
        if (!biomeManager.isLocked(target.getLocation())) {
            sendPlayerMessage(sender, "target-not-in-locked-biome", "&ePlayer &f%player% &eis not inside a locked biome.", target.getName());
            return;
        }

        // Forced teleport ignores the bypass permission and the retry cooldown
        if (!plugin.forceTeleportOut(target)) {
            plugin.sendMessage(sender, "no-safe-location", "&cCould not find a safe location outside the locked biome.");
            return;
        }

        // The target's notice is sent here because forceTeleportOut sends none.
        plugin.sendMessage(target, "teleported-out", "&eYou were teleported out of a locked biome.");
        sendPlayerMessage(sender, "target-teleported", "&aTeleported &f%player% &aout of the locked biome.", target.getName());
    }

    private void showStatus(CommandSender sender, String[] args) {
        if (args.length != 2) {
            plugin.sendMessage(sender, "usage-status", "&eUsage: /biomelock status <biome>");
            return;
        }

        Optional<NamespacedKey> biomeKey = parseBiomeOrMessage(sender, args[1]);
        if (biomeKey.isEmpty()) {
            return;
        }

        String biomeName = biomeKey.get().toString();
        // Reports only whether the key is in the lock set; it does not look at where any player
        // stands.
        if (biomeManager.isLocked(biomeKey.get())) {
            sendBiomeMessage(sender, "status-locked", "&cBiome &f%biome% &cis locked.", biomeName);
        } else {
            sendBiomeMessage(sender, "status-unlocked", "&aBiome &f%biome% &ais unlocked.", biomeName);
        }
    }

    private Optional<NamespacedKey> parseBiomeOrMessage(CommandSender sender, String input) {
        // The reply echoes the raw input rather than its normalized form, so the sender sees
        // exactly what they typed.
        Optional<NamespacedKey> biomeKey = biomeManager.parseBiomeKey(input);
        if (biomeKey.isEmpty()) {
            String message = plugin.message("invalid-biome", "&cUnknown biome: &f%biome%&c.")
                    .replace("%biome%", input);
            sender.sendMessage(message);
        }
        return biomeKey;
    }

    private void sendBiomeMessage(CommandSender sender, String path, String fallback, String biomeName) {
        sender.sendMessage(plugin.message(path, fallback).replace("%biome%", biomeName));
    }

    private void sendPlayerMessage(CommandSender sender, String path, String fallback, String playerName) {
        sender.sendMessage(plugin.message(path, fallback).replace("%player%", playerName));
    }

    private boolean hasAdminPermission(CommandSender sender) {
        return sender instanceof ConsoleCommandSender || sender.hasPermission(BiomeLock.ADMIN_PERMISSION);
    }

    /**
     * Case-insensitive prefix filter that keeps each option's original spelling and order; an
     * empty token matches everything. Example: token "DES" over ["desert", "plains"] yields
     * ["desert"].
     */
    private List<String> partialMatches(String token, List<String> options) {
        String normalizedToken = token.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(normalizedToken)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
