/*
 * Checks through console lines how teleports into locked biomes end, and that quitting drops a
 * player's state.
 */
package me.DalsaRia.biomelock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BiomeLockListenerTest extends PluginTestBase {
    @Test
    void teleportIntoALockedBiomeEndsOutsideItUnlessBypassed() throws Exception {
        start("locked-biomes: [desert]\n");
        run("biome -20 -20 20 20 desert", "join Alex", "join Bea biomelock.bypass", "tp Alex 0 64 0", "tp Bea 0 64 0");
        // Alex lands on the block centre just past the corner at -20 of the desert square; Bea,
        // who holds biomelock.bypass, keeps x 0.
        assertEquals(-20.5, at("Alex").getX());
        assertEquals(-20.5, at("Alex").getZ());
        assertEquals(0.0, at("Bea").getX());
    }

    @Test
    void teleportWithNoSafeSpotIsCancelled() throws Exception {
        // Every column is plains, so no spot outside it exists.
        start("locked-biomes: [plains]\n");
        run("join Alex", "tp Alex 30 64 30");
        // Alex is not at x 30, because the teleport is cancelled when no spot exists.
        assertEquals(0.5, at("Alex").getX());
    }

    @Test
    void aPlayerWhoQuitsAndComesBackIsTriedAgainAtOnce() throws Exception {
        start("locked-biomes: [plains]\nsafe-teleport:\n  max-radius: 1\n");
        run("join Alex");
        ticks(21);
        assertEquals(1, said("[to Alex] \u00A78[\u00A7aBiomeLock\u00A78] \u00A7r\u00A7cCould not find a safe location"));
        // After rejoining, the failure is reported again without waiting out the retry cooldown,
        // since onPlayerQuit called forgetPlayer.
        run("quit Alex", "join Alex");
        ticks(20);
        assertEquals(2, said("Could not find a safe location"));
    }
}
