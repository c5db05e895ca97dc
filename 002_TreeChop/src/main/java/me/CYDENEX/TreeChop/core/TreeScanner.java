package me.CYDENEX.TreeChop.core;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import me.CYDENEX.TreeChop.platform.Compat;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.jetbrains.annotations.Nullable;

/** Finds trees: flood-fills the connected log blocks around a broken log that belong to the same log family. The
    families (which logs, stems, wood and hyphae count as one tree) are rebuilt whenever the collecting mode changes. */
public final class TreeScanner {

    /**
     * Wart blocks carry no persistent flag, so any wart block next to a log counts as canopy,
     * placed or grown.
     */
    private static final Set<Material> NETHER_CANOPY = EnumSet.of(Material.NETHER_WART_BLOCK, Material.WARPED_WART_BLOCK);

    /**
     * Only the first matching suffix is cut off, and at most one per name.
     */
    private static final String[] SUFFIXES = {"_LOG", "_WOOD", "_STEM", "_HYPHAE"};

    private final Compat compat;
    private final ScanCache cache = new ScanCache();

    /* "Which logs count as the same tree" — mode dependent, so rebuilt whenever the collecting mode changes. Swapped
       as a whole so a concurrent scan never sees a half-built map. */
    private volatile EnumMap<Material, EnumSet<Material>> families;
    /**
     * Starts at -1, so the first rebuild with any other mode always builds the map.
     */
    private volatile int mode = -1;

    public TreeScanner(final Compat compat) {
        this.compat = compat;
    }

    /** Clears the no-tree cache and, if the collecting mode changed, rebuilds the log-family map. */
    public void rebuild(final int collectingMode) {
        // The no-tree cache is cleared on every call, even when the mode is unchanged.
        this.cache.clear();

        if (this.mode == collectingMode) {
            return;
        }
        this.mode = collectingMode;
        final var fresh = new EnumMap<Material, EnumSet<Material>>(Material.class);
        for (final var mat : this.compat.logs()) {
            // In modes 1 to 3 one material fills a whole family, so its siblings are already
            // mapped and skipped here.
            if (fresh.containsKey(mat)) {
                continue;
            }
            switch (collectingMode) {
                // OAK_LOG gives {OAK_LOG, OAK_WOOD} and {STRIPPED_OAK_LOG, STRIPPED_OAK_WOOD};
                // names that are not materials, such as OAK_STEM, drop out.
                case 1 -> { // same wood type, stripped and unstripped kept apart
                    final var type = woodType(mat);
                    // Both families are put whichever variant mat is, since woodType removes the
                    // STRIPPED_ prefix.
                    put(fresh, family(type + "_LOG", type + "_STEM", type + "_WOOD", type + "_HYPHAE"));
                    put(fresh, family("STRIPPED_" + type + "_LOG", "STRIPPED_" + type + "_STEM",
                            "STRIPPED_" + type + "_WOOD", "STRIPPED_" + type + "_HYPHAE"));
                }
                case 2 -> { // same wood type, stripped and unstripped together
                    final var type = woodType(mat);
                    put(fresh, family(type + "_LOG", type + "_STEM", type + "_WOOD", type + "_HYPHAE",
                            "STRIPPED_" + type + "_LOG", "STRIPPED_" + type + "_STEM",
                            "STRIPPED_" + type + "_WOOD", "STRIPPED_" + type + "_HYPHAE"));
                }
                case 3 -> { // any log goes with any other
                    // Every log maps to this one shared set, so after the first log every later
                    // one is skipped by the containsKey check.
                    final var all = EnumSet.copyOf(this.compat.logs());
                    for (final var m : all) {
                        fresh.put(m, all);
                    }
                }
                // Mode 0 and any unknown value land here.
                default -> fresh.put(mat, EnumSet.of(mat)); // exact material only
            }
        }
        // One volatile write publishes the finished map; scans keep the old map until then.
        this.families = fresh;
    }

    /** Flood-fills the tree under {@code start}, or {@code null} when there is no tree to cut: a log structure with
        no natural canopy, no matching log family, or too wide/large a tree.

        @param maxBlocks    size cap — the flood-fill stops (incomplete) as soon as the tree is bigger than this
        @param maxWidth     cap on the horizontal spread of the logs, {@code 0} or less = unlimited
        @param noTreeMillis how long a no-tree verdict is cached */
    public @Nullable Shape scan(final Block start, final int maxBlocks, final int maxWidth, final long noTreeMillis) {
        final var family = this.families.get(start.getType());
        // Materials outside the family map are not logs in this mode.
        if (family == null) {
            return null;
        }
        // Known not to be a tree recently — skip the flood-fill.
        if (this.cache.isNoTree(start, noTreeMillis)) {
            return null;
        }

        final Set<Block> logs = new HashSet<>(64);
        final var queue = new ArrayDeque<Block>(64);
        Block leaf = null;
        boolean complete = true; // the log flood-fill ran to the end, not cut short by a limit

        // XZ bounds of the logs found so far — only tracked for the width limit.
        int minX = start.getX(), maxX = minX, minZ = start.getZ(), maxZ = minZ;

        logs.add(start);
        // Push and pop make this depth-first, which decides which logs are held when a cap cuts
        // the scan short.
        queue.push(start);
        scan:
        while (!queue.isEmpty()) {
            final var cur = queue.pop();
            // All 26 neighbours, diagonals included, so diagonal branches stay connected.
            for (var dx = -1; dx <= 1; dx++) {
                for (var dy = -1; dy <= 1; dy++) {
                    for (var dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        final var rel = cur.getRelative(dx, dy, dz);
                        if (logs.contains(rel)) {
                            continue;
                        }
                        final var material = rel.getType();
                        if (family.contains(material)) {
                            // Tested before adding, so the set never exceeds maxBlocks: with 100,
                            // finding a 101st log stops the scan.
                            if (logs.size() >= maxBlocks) {
                                complete = false; // too big, verdict not to be cached
                                break scan;
                            }
                            logs.add(rel);
                            queue.push(rel);

                            /* The spread is tested as logs arrive — the first one that steps beyond the limit
                               cuts the whole scan off, no sense walking on. */
                            if (maxWidth > 0) {
                                final var x = rel.getX();
                                final var z = rel.getZ();
                                // else-if holds because min and max start equal, and a coordinate
                                // cannot be below min and above max at once.
                                if (x < minX) {
                                    minX = x;
                                } else if (x > maxX) {
                                    maxX = x;
                                }
                                if (z < minZ) {
                                    minZ = z;
                                } else if (z > maxZ) {
                                    maxZ = z;
                                }
                                // The limit is on the coordinate difference: with maxWidth 5, x
                                // from 0 to 5 (six columns) passes, 0 to 6 fails.
                                if (maxX - minX > maxWidth || maxZ - minZ > maxWidth) {
                                    complete = false; // too wide, verdict not to be cached
                                    break scan;
                                }
                            }
                        } else if (leaf == null && isNaturalCanopy(rel, material)) {
                            // Only the first canopy block is kept, found next to any log,
                            // diagonals included.
                            leaf = rel;
                        }
                    }
                }
            }
        }

        // A tree needs a natural canopy: logs without one are treated as a built structure, not a tree. A scan
        // cut short by maxBlocks is too large a tree, even with a canopy seen.
        if (leaf != null && complete) {
            return new Shape(logs, leaf);
        }
        if (complete) { // cap-hit scans cache nothing — not a verdict about the block
            // Every log of the structure is cached, so breaking any of them later skips the
            // flood-fill.
            this.cache.putNoTree(logs, start.getWorld(), noTreeMillis);
        }
        return null;
    }

    public void sweepCache() {
        this.cache.sweep();
    }

    /** True for a canopy of a naturally grown tree: a non-persistent leaves block, or a nether or warped wart
        block. */
    static boolean isNaturalCanopy(final Block block, final Material material) {
        if (Tag.LEAVES.isTagged(material)) {
            // Player-placed leaves are persistent, which keeps builds with leaves from counting as
            // trees.
            return block.getBlockData() instanceof Leaves leaves && !leaves.isPersistent();
        }
        return NETHER_CANOPY.contains(material);
    }

    /**
     * All members share the same set instance.
     */
    private static void put(final EnumMap<Material, EnumSet<Material>> map, final EnumSet<Material> family) {
        for (final var m : family) {
            map.put(m, family);
        }
    }

    /**
     * Unknown names are dropped, and the set may come back empty, in which case put maps nothing.
     */
    private static EnumSet<Material> family(final String... names) {
        final var set = EnumSet.noneOf(Material.class);
        for (final var name : names) {
            final var m = Material.getMaterial(name);
            if (m != null) {
                set.add(m);
            }
        }
        return set;
    }

    /** Tree species of a log: "OAK_LOG" to "OAK", "WARPED_STEM" to "WARPED", stripped variants included. */
    static String woodType(final Material material) {
        var name = material.name();
        if (name.startsWith("STRIPPED_")) {
            name = name.substring("STRIPPED_".length());
        }
        for (final var suffix : SUFFIXES) {
            if (name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }
}
