/*
 * Searches outward from an origin for a spot where a player can stand, outside locked biomes and
 * inside the world border. A public entry point tries up to four passes, each using one shared
 * ring walk over block columns that skips unloaded chunks. For every column, the pass's strategy
 * proposes candidate foot heights, and a single check tests the ground, feet and head blocks at
 * each one. Settings are read from the plugin on every call, and the class keeps no state between
 * searches beyond its two collaborators.
 */
package me.DalsaRia.biomelock;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class SafeTeleportService {

    /**
     * Caps how far above and below the origin the underground pass looks: up to 96 levels each
     * way, so at most 193 levels near the origin plus up to three surface levels per column.
     */
    private static final int VERTICAL_SEARCH_RANGE = 96;

    private final BiomeLock plugin;
    private final LockedBiomeManager biomeManager;

    SafeTeleportService(BiomeLock plugin, LockedBiomeManager biomeManager) {
        this.plugin = plugin;
        this.biomeManager = biomeManager;
    }

    /**
     * Returns empty for a null origin or world. Tries a dry surface first, then the floor under
     * water if water is allowed. Underground spots are tried only when surface-only is off, dry before wet.
     */
    Optional<Location> findSafeLocationOutside(Location origin) {
        if (origin == null || origin.getWorld() == null) {
            return Optional.empty();
        }

        // Read on each call, so a config change applies to the next search; a radius of 0 checks
        // only the origin column.
        int maxRadius = plugin.safeTeleportMaxRadius();
        boolean allowWater = plugin.safeTeleportAllowWater();

        Optional<Location> drySurface = searchSurface(origin, maxRadius, false);
        if (drySurface.isPresent()) {
            return drySurface;
        }
        if (allowWater) {
            Optional<Location> waterSurface = searchSurface(origin, maxRadius, true);
            if (waterSurface.isPresent()) {
                return waterSurface;
            }
        }
        if (plugin.safeTeleportSurfaceOnly()) {
            return Optional.empty();
        }

        Optional<Location> dryUnderground = searchUnderground(origin, maxRadius, false);
        if (dryUnderground.isPresent()) {
            return dryUnderground;
        }
        return allowWater ? searchUnderground(origin, maxRadius, true) : Optional.empty();
    }

    private Optional<Location> searchSurface(Location origin, int maxRadius, boolean allowWaterSpace) {
        return searchColumns(origin, maxRadius, allowWaterSpace, this::findSafeSurfaceAtColumn);
    }

    private Optional<Location> searchUnderground(Location origin, int maxRadius, boolean allowWaterSpace) {
        return searchColumns(origin, maxRadius, allowWaterSpace, this::findSafeAtColumn);
    }

    private Optional<Location> searchColumns(Location origin, int maxRadius, boolean allowWaterSpace,
                                             ColumnSearcher columnSearcher) {
        World world = origin.getWorld();
        int originX = origin.getBlockX();
        int originZ = origin.getBlockZ();

        // The origin column is tested first because the ring loop starts at radius 1.
        Optional<Location> safeOriginColumn = searchColumn(world, origin, originX, originZ, allowWaterSpace, columnSearcher);
        if (safeOriginColumn.isPresent()) {
            return safeOriginColumn;
        }

        // Walk outward in square rings around the origin column.
        for (int radius = 1; radius <= maxRadius; radius++) {
            int minX = originX - radius;
            int maxX = originX + radius;
            int minZ = originZ - radius;
            int maxZ = originZ + radius;

            // The north and south rows span the full width, corners included; for radius 1 around
            // (0,0) they visit x = -1..1 at z = -1 and z = 1, six columns.
            for (int x = minX; x <= maxX; x++) {
                Optional<Location> north = searchColumn(world, origin, x, minZ, allowWaterSpace, columnSearcher);
                if (north.isPresent()) {
                    return north;
                }
                Optional<Location> south = searchColumn(world, origin, x, maxZ, allowWaterSpace, columnSearcher);
                if (south.isPresent()) {
                    return south;
                }
            }

            // Corners were already visited, so z stops one short of each end; radius 1 adds only
            // (-1,0) and (1,0), giving 8 columns, and each ring has 8 * radius columns in all.
            for (int z = minZ + 1; z < maxZ; z++) {
                Optional<Location> west = searchColumn(world, origin, minX, z, allowWaterSpace, columnSearcher);
                if (west.isPresent()) {
                    return west;
                }
                Optional<Location> east = searchColumn(world, origin, maxX, z, allowWaterSpace, columnSearcher);
                if (east.isPresent()) {
                    return east;
                }
            }
        }

        return Optional.empty();
    }

    private Optional<Location> searchColumn(World world, Location origin, int x, int z, boolean allowWaterSpace,
                                            ColumnSearcher columnSearcher) {
        // An arithmetic shift by 4 gives the chunk coordinate and floors negatives (x = -1 gives
        // chunk -1), so columns in unloaded chunks yield no result rather than having their blocks
        // read.
        if (!world.isChunkLoaded(x >> 4, z >> 4)) {
            return Optional.empty();
        }
        return columnSearcher.find(new ColumnSearch(world, origin, x, z), allowWaterSpace);
    }

    private Optional<Location> findSafeSurfaceAtColumn(ColumnSearch search, boolean allowWaterSpace) {
        int minFootY = search.minFootY();
        int maxFootY = search.maxFootY();
        // Empty when the world is too short to fit ground, feet and head.
        if (minFootY > maxFootY) {
            return Optional.empty();
        }

        try {
            // The heightmap gives the top blocking block, so +1 is the foot level standing on it.
            // It counts water as blocking, so the water pass takes the floor under the water.
            // Clamping keeps it within the usable foot range.
            int heightmapY = clamp(
                    search.world().getHighestBlockYAt(search.x(), search.z(),
                            allowWaterSpace ? HeightMap.OCEAN_FLOOR : HeightMap.MOTION_BLOCKING_NO_LEAVES) + 1,
                    minFootY,
                    maxFootY
            );
            Optional<Location> heightmapCandidate = toSafeLocation(search, heightmapY, allowWaterSpace);
            if (heightmapCandidate.isPresent()) {
                return heightmapCandidate;
            }
            // The world-surface heightmap also counts non-blocking blocks, so it can give a
            // different level when the first one fails.
            int surfaceY = clamp(
                    search.world().getHighestBlockYAt(search.x(), search.z(), HeightMap.WORLD_SURFACE) + 1,
                    minFootY,
                    maxFootY
            );
            // The world-surface height is only worth testing when it differs from the
            // heightmap read first.
            return surfaceY != heightmapY ? toSafeLocation(search, surfaceY, allowWaterSpace) : Optional.empty();
        } catch (UnsupportedOperationException ignored) {
            // If heightmap lookups throw, the plain highest block is used and only that single
            // level is tested.
            int surfaceY = clamp(search.world().getHighestBlockAt(search.x(), search.z()).getY() + 1, minFootY, maxFootY);
            return toSafeLocation(search, surfaceY, allowWaterSpace);
        }
    }

    private Optional<Location> findSafeAtColumn(ColumnSearch search, boolean allowWaterSpace) {
        // Insertion order makes nearer levels win, and the set drops repeats that clamping
        // creates; with the origin at the top, every originY + offset clamps to maxFootY.
        Set<Integer> yCandidates = new LinkedHashSet<>();
        int minFootY = search.minFootY();
        int maxFootY = search.maxFootY();
        if (minFootY > maxFootY) {
            return Optional.empty();
        }

        int originY = clamp(search.origin().getBlockY(), minFootY, maxFootY);
        yCandidates.add(originY);

        // In a world spanning -64 to 320, feet span -63 to 318, so the range is min(96, 381) = 96;
        // shorter worlds keep the loop from running past their span.
        int verticalRange = Math.min(VERTICAL_SEARCH_RANGE, maxFootY - minFootY);
        // Above is added before below, so at equal distance the higher level is tried first.
        for (int offset = 1; offset <= verticalRange; offset++) {
            yCandidates.add(clamp(originY + offset, minFootY, maxFootY));
            yCandidates.add(clamp(originY - offset, minFootY, maxFootY));
        }

        try {
            int surfaceY = clamp(
                    search.world().getHighestBlockYAt(search.x(), search.z(), HeightMap.MOTION_BLOCKING_NO_LEAVES) + 1,
                    minFootY,
                    maxFootY
            );
            // Surface levels come last, so they are tried only after the nearby band fails; if one
            // is already in the set, it keeps its earlier place.
            yCandidates.add(surfaceY);
            yCandidates.add(clamp(surfaceY + 1, minFootY, maxFootY));
            yCandidates.add(clamp(surfaceY - 1, minFootY, maxFootY));
        } catch (UnsupportedOperationException ignored) {
            Block surface = search.world().getHighestBlockAt(search.x(), search.z());
            yCandidates.add(clamp(surface.getY() + 1, minFootY, maxFootY));
        }

        return firstSafeCandidate(search, yCandidates, allowWaterSpace);
    }

    private Optional<Location> firstSafeCandidate(ColumnSearch search, Set<Integer> yCandidates, boolean allowWaterSpace) {
        // The first level that passes every check wins, so order matters more than height.
        for (int y : yCandidates) {
            Optional<Location> safeLocation = toSafeLocation(search, y, allowWaterSpace);
            if (safeLocation.isPresent()) {
                return safeLocation;
            }
        }
        return Optional.empty();
    }

    private Optional<Location> toSafeLocation(ColumnSearch search, int y, boolean allowWaterSpace) {
        // Because foot levels stay within the world's minimum height + 1 and its maximum height -
        // 2, the ground and head blocks are always inside the world.
        Block feet = search.world().getBlockAt(search.x(), y, search.z());
        Block head = search.world().getBlockAt(search.x(), y + 1, search.z());
        Block ground = search.world().getBlockAt(search.x(), y - 1, search.z());

        // Only the foot block's lock state is checked.
        if (biomeManager.isLocked(feet)) {
            return Optional.empty();
        }
        // Ground must be solid and must not be lava.
        if (!ground.getType().isSolid() || ground.getType() == Material.LAVA) {
            return Optional.empty();
        }
        // Both body blocks must be open; a plant or slab at head height rejects the spot.
        if (!isPlayerSpace(feet.getType(), allowWaterSpace) || !isPlayerSpace(head.getType(), allowWaterSpace)) {
            return Optional.empty();
        }

        // Adding 0.5 centres the player in the block, and the origin's yaw and pitch keep the
        // facing unchanged.
        Location safeLocation = new Location(
                search.world(),
                search.x() + 0.5D,
                y,
                search.z() + 0.5D,
                search.origin().getYaw(),
                search.origin().getPitch()
        );

        // The border is tested on the final centred point, since a column edge and its centre can
        // fall on different sides.
        if (!search.world().getWorldBorder().isInside(safeLocation)) {
            return Optional.empty();
        }
        return Optional.of(safeLocation);
    }

    /**
     * isAir covers every air variant, water passes only when allowed, and every other material is
     * rejected.
     */
    private boolean isPlayerSpace(Material material, boolean allowWaterSpace) {
        if (material == Material.LAVA) {
            return false;
        }
        if (material.isAir()) {
            return true;
        }
        return allowWaterSpace && material == Material.WATER;
    }

    /**
     * Example: clamp(400, -63, 318) gives 318.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Lets the ring walk stay the same while the surface and underground passes supply their own
     * per-column logic through method references.
     */
    @FunctionalInterface
    private interface ColumnSearcher {
        Optional<Location> find(ColumnSearch search, boolean allowWaterSpace);
    }

    /**
     * Immutable bundle built for each visited column, so strategies and the final check share one
     * world, origin and coordinates.
     */
    private static final class ColumnSearch {
        private final World world;
        private final Location origin;
        private final int x;
        private final int z;

        private ColumnSearch(World world, Location origin, int x, int z) {
            this.world = world;
            this.origin = origin;
            this.x = x;
            this.z = z;
        }

        private World world() {
            return world;
        }

        private Location origin() {
            return origin;
        }

        private int x() {
            return x;
        }

        private int z() {
            return z;
        }

        // Lowest foot level that still leaves a ground block below.
        private int minFootY() {
            // A world starting at -64 gives -63.
            return world.getMinHeight() + 1;
        }

        // Highest foot level that still leaves room for the head block.
        private int maxFootY() {
            // With a maximum height of 320, which is exclusive, feet go no higher than 318 and the
            // head no higher than 319.
            return world.getMaxHeight() - 2;
        }
    }
}
