/*
 * Tests where swept players land. Water, lava, roofs, the world border and unloaded chunks each
 * change which column around the locked desert is chosen, and a missing spot is reported under a
 * cooldown.
 */
package me.DalsaRia.biomelock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The sweep and the spot rules, with the desert locked around the player.
 */
class SafeTeleportServiceTest extends PluginTestBase {
    private static final String NO_SPOT = "Could not find a safe location outside the locked biome.";

    /**
     * Sets one block in each column of the inclusive square, all at height y.
     */
    private void fill(int fromX, int fromZ, int toX, int toZ, int y, String material) {
        for (int x = fromX; x <= toX; x++) {
            for (int z = fromZ; z <= toZ; z++) {
                run("block " + x + " " + y + " " + z + " " + material);
            }
        }
    }

    private void assertAt(String player, double x, double y, double z) {
        assertEquals(x, at(player).getX());
        assertEquals(y, at(player).getY());
        assertEquals(z, at(player).getZ());
    }

    @Test
    void sweepMovesAPlayerWhoWalksInWithinASecondButNotABypassHolder() throws Exception {
        start("locked-biomes: [desert]\n");
        run("join Alex", "join Bea biomelock.bypass");
        ticks(1);
        run("biome -20 -20 20 20 desert", "walk Alex 0 64 0", "walk Bea 0 64 0");
        // Alex walks in after tick 1 and is checked 19 ticks later, so a sweep has run within 20
        // ticks, one second.
        ticks(19);
        assertAt("Alex", -20.5, 64, -20.5);
        assertEquals(1, said("[to Alex] \u00A78[\u00A7aBiomeLock\u00A78] \u00A7r\u00A7eYou were teleported out of a locked biome."));
        assertAt("Bea", 0, 64, 0);
    }

    @Test
    void noSpotWithinMaxRadiusIsToldOnceAndRetriedAfterTheCooldown() throws Exception {
        start("locked-biomes: [desert]\nsafe-teleport:\n  max-radius: 20\n  retry-cooldown-seconds: 1\n");
        run("biome -20 -20 20 20 desert", "join Alex", "walk Alex 0 64 0");
        // max-radius 20 keeps the search inside the desert square from -20 to 20, so no spot
        // exists; 40 ticks of sweeps still give only one message under the 1-second cooldown.
        ticks(40);
        assertEquals(1, said(NO_SPOT));
        // The cooldown is measured in real time, so the test sleeps past it.
        Thread.sleep(1100);
        ticks(20);
        assertEquals(2, said(NO_SPOT));
    }

    @Test
    void theNearestDryColumnWinsAndWaterIsNeverGroundButItsFloorIs() throws Exception {
        start("locked-biomes: [desert]\nsafe-teleport:\n  allow-water: true\n");
        run("biome -2 -2 2 2 desert", "join Alex", "walk Alex 0 64 0");
        ticks(1);
        // Block centre -2.5 means column -3, the first ring outside the desert.
        assertAt("Alex", -2.5, 64, -2.5);
        fill(-3, -3, 3, 3, 63, "water");
        run("walk Alex 0 64 0");
        ticks(19);
        // Water at y 63 covers the ring three out, so the landing moves to column -4, -4.
        assertAt("Alex", -3.5, 64, -3.5);
        // With no dry column within max-radius, the player is put in the water, on its floor.
        write(CONFIG, "locked-biomes: [desert]\nsafe-teleport:\n  max-radius: 3\n  allow-water: true\n");
        run("walk Alex 0 64 0", "biomelock reload");
        // With max-radius 3 those dry columns are out of reach; reload sweeps, and Alex lands in
        // the water at column -3.
        assertAt("Alex", -2.5, 63, -2.5);
    }

    @Test
    void waterIsRoomToStandInOnlyWhenAllowedAndLavaNever() throws Exception {
        String config = "locked-biomes: [desert]\nsafe-teleport:\n  max-radius: 2\n  surface-only: false\n  allow-water: ";
        start(config + "false\n");
        run("biome -1 -1 1 1 desert", "join Alex", "walk Alex 0 64 0");
        fill(-2, -2, 2, 2, 64, "water");
        fill(-2, -2, 2, 2, 65, "water");
        run("block -2 64 -2 lava", "block -2 65 -2 lava", "biomelock tpout Alex");
        assertEquals(1, said(NO_SPOT));
        write(CONFIG, config + "true\n");
        run("biomelock reload");
        // Water two blocks high fills the ring two out, and lava fills its -2, -2 corner; once
        // water counts as room, Alex lands in column -2, 2.
        assertAt("Alex", -1.5, 64, 2.5);
    }

    @Test
    void aSpotUnderARoofIsFoundOnlyWithSurfaceOnlyOff() throws Exception {
        String config = "locked-biomes: [desert]\nsafe-teleport:\n  max-radius: 2\n  surface-only: ";
        start(config + "true\n");
        run("biome -1 -1 1 1 desert", "join Alex", "walk Alex 0 64 0");
        fill(-2, -2, 2, 2, 66, "lava");
        run("biomelock tpout Alex");
        assertEquals(1, said(NO_SPOT));
        write(CONFIG, config + "false\n");
        run("biomelock reload");
        // Lava at y 66 roofs every column within radius 2, so the open space at 64 beneath it is
        // used only with surface-only off.
        assertAt("Alex", -1.5, 64, -1.5);
    }

    @Test
    void spotsOutsideTheBorderOrInUnloadedChunksAreNeverChosen() throws Exception {
        start("locked-biomes: [desert]\nsafe-teleport:\n  max-radius: 8\n");
        // Chunk 9 (x from 144) is not loaded, so the nearest spot lies on the desert's other side.
        run("biome 140 -20 143 20 desert", "join Bea", "walk Bea 143 64 0");
        ticks(1);
        // Column 139, -4 is four blocks west of Bea.
        assertAt("Bea", 139.5, 64, -3.5);
        // A border 26 wide ends at x=13, so x=13.5 beside the desert is out.
        server.world.setSize(26);
        run("biome 10 -20 12 20 desert", "join Alex", "walk Alex 12 64 0");
        ticks(19);
        assertAt("Alex", 9.5, 64, -2.5);
    }
}
