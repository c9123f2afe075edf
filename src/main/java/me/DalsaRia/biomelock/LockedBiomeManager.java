/*
 * Keeps the set of locked biome keys, persists it to the locked-biomes list in config.yml and
 * answers whether a biome, block or location is locked. An index built from the server's biome
 * registry maps normalized names, both full keys and bare vanilla names, to keys and supplies
 * tab-completion names. parseBiomeKey resolves user text through that index before falling back to
 * registry lookups. The index is rebuilt at construction and on every loadFromConfig, and lock or
 * unlock write the config only when the set actually changes.
 */
package me.DalsaRia.biomelock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

final class LockedBiomeManager {
    private final JavaPlugin plugin;
    /**
     * Duplicates are impossible, so lock and unlock can report a change from the set's add and
     * remove results.
     */
    private final Set<NamespacedKey> lockedBiomes = new LinkedHashSet<>();
    private final Map<String, NamespacedKey> biomeAliases = new HashMap<>();
    private List<String> biomeSuggestions = Collections.emptyList();

    LockedBiomeManager(JavaPlugin plugin) {
        this.plugin = plugin;
        rebuildBiomeIndex();
    }

    void loadFromConfig() {
        rebuildBiomeIndex();
        // Clearing before re-adding means entries deleted from config.yml disappear on reload;
        // unknown names are logged and skipped rather than failing the load.
        lockedBiomes.clear();
        for (String biomeName : plugin.getConfig().getStringList("locked-biomes")) {
            Optional<NamespacedKey> biomeKey = parseBiomeKey(biomeName);
            if (biomeKey.isPresent()) {
                lockedBiomes.add(biomeKey.get());
            } else {
                plugin.getLogger().warning("Ignoring unknown biome in config.yml: " + biomeName);
            }
        }
    }

    boolean lock(NamespacedKey biomeKey) {
        boolean changed = lockedBiomes.add(biomeKey);
        if (changed) {
            save();
        }
        return changed;
    }

    boolean unlock(NamespacedKey biomeKey) {
        boolean changed = lockedBiomes.remove(biomeKey);
        if (changed) {
            save();
        }
        return changed;
    }

    boolean isLocked(NamespacedKey biomeKey) {
        return lockedBiomes.contains(biomeKey);
    }

    boolean isLocked(Biome biome) {
        NamespacedKey biomeKey = biomeKey(biome);
        return biomeKey != null && isLocked(biomeKey);
    }

    boolean isLocked(Block block) {
        return block != null && isLocked(block.getBiome());
    }

    /**
     * The overloads chain Location to Block to Biome to key; a null location or world, a null
     * block, or a biome whose key cannot be read all yield false.
     */
    boolean isLocked(Location location) {
        return location != null && location.getWorld() != null && isLocked(location.getBlock());
    }

    boolean isLocationInBiome(Location location, NamespacedKey biomeKey) {
        NamespacedKey locationBiomeKey = biomeKey(location != null && location.getWorld() != null ? location.getBlock().getBiome() : null);
        return location != null
                && location.getWorld() != null
                && locationBiomeKey != null
                && locationBiomeKey.equals(biomeKey);
    }

    /**
     * Resolution order: normalized alias, then the input as a full key, then with "minecraft:"
     * prefixed when no namespace was given. Each key must exist in the registry and not be
     * minecraft:custom. Example: " Dark Forest " normalizes to "dark_forest" and hits the alias
     * for minecraft:dark_forest.
     */
    Optional<NamespacedKey> parseBiomeKey(String input) {
        if (input == null || input.isBlank()) {
            return Optional.empty();
        }

        String normalized = normalizeBiomeInput(input);
        NamespacedKey cachedKey = biomeAliases.get(normalized);
        if (cachedKey != null) {
            return Optional.of(cachedKey);
        }

        NamespacedKey directKey = safeNamespacedKey(normalized);
        if (isValidBiomeKey(directKey)) {
            return Optional.of(directKey);
        }

        if (!normalized.contains(":")) {
            NamespacedKey minecraftKey = safeNamespacedKey("minecraft:" + normalized);
            if (isValidBiomeKey(minecraftKey)) {
                return Optional.of(minecraftKey);
            }
        }

        return Optional.empty();
    }

    List<String> lockedBiomeNames() {
        return lockedBiomes.stream()
                .map(NamespacedKey::toString)
                .sorted()
                .collect(Collectors.toList());
    }

    List<String> allBiomeSuggestions() {
        return biomeSuggestions;
    }

    Collection<NamespacedKey> lockedBiomeKeys() {
        return Collections.unmodifiableSet(lockedBiomes);
    }

    private void save() {
        // Writes the sorted names, so config.yml lists biomes alphabetically whatever order they
        // were locked in.
        plugin.getConfig().set("locked-biomes", new ArrayList<>(lockedBiomeNames()));
        plugin.saveConfig();
    }

    private void rebuildBiomeIndex() {
        Map<String, NamespacedKey> aliases = new HashMap<>();
        List<String> suggestions = new ArrayList<>();

        for (Biome biome : Registry.BIOME) {
            NamespacedKey key = biomeKey(biome);
            if (key == null || isCustomBiomeKey(key)) {
                continue;
            }

            suggestions.add(suggestionName(key));
            // The full key always takes its slot, while putIfAbsent lets the first registered
            // biome keep a bare name that two namespaces share.
            aliases.put(normalizeBiomeInput(key.toString()), key);
            aliases.putIfAbsent(normalizeBiomeInput(key.getKey()), key);
        }

        suggestions.sort(String.CASE_INSENSITIVE_ORDER);
        // The new index is built completely before it replaces the previous contents.
        biomeAliases.clear();
        biomeAliases.putAll(aliases);
        biomeSuggestions = Collections.unmodifiableList(suggestions);
    }

    private boolean isValidBiomeKey(NamespacedKey key) {
        return key != null && !isCustomBiomeKey(key) && Registry.BIOME.get(key) != null;
    }

    private boolean isCustomBiomeKey(NamespacedKey key) {
        return "minecraft".equals(key.getNamespace()) && "custom".equals(key.getKey());
    }

    private String suggestionName(NamespacedKey key) {
        if ("minecraft".equals(key.getNamespace())) {
            return key.getKey();
        }
        return key.toString();
    }

    /**
     * A biome whose getKey throws IllegalStateException is treated as having no key, so it is left
     * out of the index and never counts as locked.
     */
    private NamespacedKey biomeKey(Biome biome) {
        if (biome == null) {
            return null;
        }

        try {
            return biome.getKey();
        } catch (IllegalStateException exception) {
            return null;
        }
    }

    private NamespacedKey safeNamespacedKey(String input) {
        try {
            return NamespacedKey.fromString(input);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Example: "Snowy-Plains " becomes "snowy_plains"; when a colon is present, hyphens are kept,
     * so "minecraft:snowy-plains" changes only in case.
     */
    private String normalizeBiomeInput(String input) {
        String normalized = input.trim()
                .toLowerCase(Locale.ROOT)
                .replace(' ', '_');

        if (!normalized.contains(":")) {
            return normalized.replace('-', '_');
        }

        return normalized;
    }
}
