/*
 * Exercises the plugin end to end through console lines. Each biomelock subcommand, tab
 * completion, permissions and messages are judged by printed lines, the saved config text and
 * player positions.
 */
package me.DalsaRia.biomelock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

class BiomeLockTest extends PluginTestBase {
    private static final String DESERT_LOCKED = "locked-biomes: [desert]\n";

    @Test
    void enableWritesTheDefaultConfig() throws Exception {
        // With no config.yml written first, enable creates the default file, which sets a 3-second
        // retry cooldown and locks nothing.
        start(null);
        assertTrue(read(CONFIG).contains("retry-cooldown-seconds: 3"));
        assertEquals(1, said("[INFO] [BiomeLock] Loaded 0 locked biome(s)."));
    }

    @Test
    void enableLoadsLockedBiomesAndDropsUnknownOnes() throws Exception {
        // nowhere is a well-formed key that names no biome, and foo!bar holds a character no key
        // allows; each gets one warning and is skipped.
        start("locked-biomes: [desert, nowhere, foo!bar]\n");
        assertEquals(1, said("[WARNING] [BiomeLock] Ignoring unknown biome in config.yml: nowhere"));
        assertEquals(1, said("Ignoring unknown biome in config.yml: foo!bar"));
        assertEquals(1, said("Loaded 1 locked biome(s)."));
        run("biomelock list");
        assertEquals(1, said("Locked biomes: \u00A7fminecraft:desert"));
    }

    @Test
    void lockSavesTheConfigAndMovesPlayersStandingInTheBiome() throws Exception {
        start(null);
        // Alex is at the centre of the desert square from -20 to 20 when it is locked, so the lock
        // sweeps him just past its corner.
        run("biome -20 -20 20 20 desert", "join Alex", "walk Alex 0 64 0", "biomelock lock Desert");
        assertEquals(1, said("Biome \u00A7fminecraft:desert \u00A7chas been locked."));
        assertTrue(read(CONFIG).contains("- minecraft:desert"));
        assertEquals(-20.5, at("Alex").getX());
        assertEquals(-20.5, at("Alex").getZ());
        assertEquals(1, said("[to Alex] \u00A78[\u00A7aBiomeLock\u00A78] \u00A7r\u00A7eYou were teleported out of a locked biome."));
        // Lower-case desert maps to the same key as Desert, so this lock is refused.
        run("biomelock lock desert");
        assertEquals(1, said("is already locked."));
    }

    @Test
    void lockAnswersUnknownBiomeForANameNoKeyCanHold() throws Exception {
        start(null);
        run("biomelock lock foo!bar");
        assertEquals(1, said("Unknown biome: \u00A7ffoo!bar\u00A7c."));
    }

    @Test
    void parseBiomeKeyNormalisesNamesAndRejectsTheRest() throws Exception {
        start(null);
        LockedBiomeManager manager = new LockedBiomeManager(plugin);
        // Surrounding spaces, upper case and dashes are normalised away, and an explicit minecraft
        // prefix is accepted, so each name gives minecraft:dark_forest.
        for (String name : List.of(" Dark-Forest ", "dark_forest", "minecraft:dark_forest")) {
            assertEquals(Optional.of(NamespacedKey.minecraft("dark_forest")), manager.parseBiomeKey(name));
        }
        // With its namespace written out, dark-forest is rejected rather than normalised; custom
        // is well-formed but is not a known biome.
        for (String name : List.of("foo!bar", "minecraft:dark-forest", "custom", " ")) {
            assertEquals(Optional.empty(), manager.parseBiomeKey(name));
        }
    }

    @Test
    void unlockSavesTheConfig() throws Exception {
        start(DESERT_LOCKED);
        run("biomelock unlock desert");
        assertEquals(1, said("minecraft:desert \u00A7ahas been unlocked."));
        assertTrue(read(CONFIG).contains("locked-biomes: []"));
        run("biomelock unlock desert");
        assertEquals(1, said("minecraft:desert \u00A7eis not locked."));
    }

    @Test
    void listShowsLockedBiomesSorted() throws Exception {
        start(null);
        run("biomelock list");
        assertEquals(1, said("No biomes are currently locked."));
        // The biomes are locked as forest and then desert, but the list comes out sorted by key.
        run("biomelock lock forest", "biomelock lock desert", "biomelock list");
        assertEquals(1, said("Locked biomes: \u00A7fminecraft:desert, minecraft:forest"));
    }

    @Test
    void statusTellsLockedUnlockedAndUnknown() throws Exception {
        start(DESERT_LOCKED);
        // Dark-Forest normalises to a known biome that is unlocked; nowhere is reported as
        // unknown.
        run("biomelock status desert", "biomelock status Dark-Forest", "biomelock status nowhere");
        assertEquals(1, said("minecraft:desert \u00A7cis locked."));
        assertEquals(1, said("minecraft:dark_forest \u00A7ais unlocked."));
        assertEquals(1, said("Unknown biome: \u00A7fnowhere\u00A7c."));
    }

    @Test
    void reloadReadsTheConfigAndSweeps() throws Exception {
        start(null);
        run("biome -20 -20 20 20 desert", "join Alex", "walk Alex 0 64 0");
        // The file is rewritten while the plugin runs. Reload reads it and moves Alex with no tick
        // in between, so the reload runs a sweep itself.
        write(CONFIG, DESERT_LOCKED);
        run("biomelock reload");
        assertEquals(1, said("BiomeLock configuration reloaded."));
        assertEquals(-20.5, at("Alex").getX());
    }

    @Test
    void tpoutMovesEvenABypassHolder() throws Exception {
        start(DESERT_LOCKED);
        // Alex holds biomelock.bypass, which the teleport listener skips, yet tpout still moves
        // him.
        run("biome -20 -20 20 20 desert", "join Alex biomelock.bypass", "walk Alex 0 64 0", "biomelock tpout Alex");
        assertEquals(-20.5, at("Alex").getX());
        assertEquals(1, said("Teleported \u00A7fAlex \u00A7aout of the locked biome."));
        assertEquals(1, said("[to Alex]"));
        // With Alex already outside, a second tpout reports that he is not in a locked biome; a
        // name with no online player is reported as offline.
        run("biomelock tpout Alex", "biomelock tpout Nobody");
        assertEquals(1, said("Player \u00A7fAlex \u00A7eis not inside a locked biome."));
        assertEquals(1, said("Player \u00A7fNobody \u00A7cis not online."));
    }

    @Test
    void tabCompletesSubcommandsBiomesAndPlayers() throws Exception {
        start(null);
        // A trailing space leaves an empty last word, so every online name is offered, Alex before
        // bob although bob joined first. Biome suggestions drop the minecraft namespace.
        run("join bob", "join Alex", "tab console biomelock l", "tab console biomelock status d", "tab console biomelock tpout ");
        assertEquals(1, said("[lock, list]"));
        assertEquals(1, said("[dark_forest, desert]"));
        assertEquals(1, said("[Alex, bob]"));
    }

    @Test
    void onlyAdminsMayUseTheCommand() throws Exception {
        start(null);
        // Bob lacks biomelock.admin, so his lock is refused and his completion list is empty; Alex
        // holds it, so only forest reaches the saved config.
        run("join Bob", "join Alex biomelock.admin", "as Bob biomelock lock desert", "tab Bob biomelock ", "as Alex biomelock lock forest");
        assertEquals(1, said("[to Bob] \u00A78[\u00A7aBiomeLock\u00A78] \u00A7r\u00A7cYou do not have permission to use this command."));
        assertEquals(1, said("[]"));
        assertEquals(1, said("[to Alex] \u00A78[\u00A7aBiomeLock\u00A78] \u00A7r\u00A7cBiome \u00A7fminecraft:forest \u00A7chas been locked."));
        assertTrue(read(CONFIG).contains("- minecraft:forest\n"));
        assertFalse(read(CONFIG).contains("desert"));
    }

    @Test
    void messagesFromTheConfigOverrideTheFallbacks() throws Exception {
        // The config sets only prefix and list-empty; the & codes become section-sign colour
        // codes, and the configured prefix replaces the default one.
        start("messages:\n  prefix: '&7[BL] '\n  list-empty: '&fNothing is locked.'\n");
        run("biomelock list");
        assertEquals(1, said("\u00A77[BL] \u00A7fNothing is locked."));
    }
}
