package me.CYDENEX.TreeChop.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Fells a tree: breaks its logs through the Breaker, then charges hunger, awards experience,
 * replants saplings and breaks the natural leaves around it.
 */
public final class FellStandard implements Fell {

    /** Face neighbours only: a leaf one connection step away shares a face. */
    private static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
            BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
    /** At most this many base positions get a sapling, e.g. the 2x2 trunk of a dark oak. */
    private static final int MAX_SAPLINGS = 4;
    /** Ticks a suction block lives before it is removed. */
    private static final int SUCTION_TICKS = 10;
    /** Share of the distance to the cut centre covered per tick. */
    private static final double SUCTION_PULL = 0.15;

    private final Conf conf;
    private final Breaker breaker;
    private final TreeRegistry registry;
    private final Sched sched;
    private final Cosmetics cosmetics;

    public FellStandard(Conf conf, Breaker breaker, TreeRegistry registry, Sched sched, Cosmetics cosmetics) {
        this.conf = conf;
        this.breaker = breaker;
        this.registry = registry;
        this.sched = sched;
        this.cosmetics = cosmetics;
    }

    @Override
    public void fell(ChopSession s, Player p) {
        final UUID uuid = p.getUniqueId();
        final Block[] logs = s.toBreak().toArray(new Block[0]);
        // Mode 0 keeps the order the logs were found in. Mode 1 breaks from the bottom up.
        if (conf.breakLogsMode() == 1) {
            Arrays.sort(logs, Comparator.comparingInt(Block::getY));
        }
        // The base and its saplings are read before the logs turn to air.
        final Map<Block, Material> bases = conf.respawnSapling() ? bases(logs) : Map.of();
        final Breaker.BreakFx fx = conf.fallMode() == 1 ? new Suction(centre(s))::add : Breaker.BreakFx.NONE;
        // The hotbar stays locked from here until the Breaker calls back, which may be right away
        // when the logs break instantly.
        registry.beginFall(uuid);
        breaker.breakAll(p, logs, fx, broken -> {
            registry.endFall(uuid);
            reward(p, broken);
            replant(bases);
            // The felled logs are now air, or their sapling; a log whose break was refused stands.
            if (conf.breakLeaves()) {
                breaker.breakLeaves(p, leaves(Arrays.stream(logs)
                        .filter(b -> b.getType().isAir() || b.getType() == bases.get(b)).toArray(Block[]::new)));
            }
        });
    }

    /** Hunger and experience for the logs actually broken. */
    private void reward(Player p, int broken) {
        final double hunger = conf.hungerPerLog() * broken;
        if (hunger > 0) {
            p.setExhaustion(p.getExhaustion() + (float) hunger);
        }
        // The total is rounded down: 0.3 per log over 5 logs gives 1 point.
        final int xp = (int) (conf.xpPerLog() * broken);
        if (xp > 0) {
            p.giveExp(xp);
        }
    }

    /** Up to four logs resting on soil, each with the sapling of its own wood. */
    private static Map<Block, Material> bases(Block[] logs) {
        final Map<Block, Material> bases = new LinkedHashMap<>();
        for (Block b : logs) {
            final Material under = b.getRelative(BlockFace.DOWN).getType();
            if (!Tag.DIRT.isTagged(under) && !Tag.NYLIUM.isTagged(under)) {
                continue;
            }
            final Material sapling = sapling(b.getType());
            if (sapling != null) {
                bases.put(b, sapling);
            }
            if (bases.size() == MAX_SAPLINGS) {
                break;
            }
        }
        return bases;
    }

    /** OAK_LOG gives OAK_SAPLING, CRIMSON_STEM gives CRIMSON_FUNGUS, MANGROVE_LOG gives MANGROVE_PROPAGULE. */
    private static @Nullable Material sapling(Material log) {
        final String type = TreeScanner.woodType(log);
        for (String suffix : new String[] {"_SAPLING", "_FUNGUS", "_PROPAGULE"}) {
            final Material m = Material.getMaterial(type + suffix);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private void replant(Map<Block, Material> bases) {
        final int chance = conf.respawnSaplingChance();
        for (Map.Entry<Block, Material> e : bases.entrySet()) {
            // A log that was not broken (tool gone, break refused) keeps its place.
            if (e.getKey().getType() == Material.AIR && ThreadLocalRandom.current().nextInt(100) < chance) {
                e.getKey().setType(e.getValue());
            }
        }
    }

    /**
     * Natural leaves reached from the felled logs within leavesRadius face steps, through leaves
     * only, in breakLeavesMode order.
     */
    private Block[] leaves(Block[] logs) {
        final int radius = conf.leavesRadius();
        // Each leaf remembers the log its path started from, for the real distance of mode 5.
        final Map<Block, Block> origin = new HashMap<>();
        final Set<Block> seen = new HashSet<>(List.of(logs));
        final List<Block> found = new ArrayList<>();
        ArrayDeque<Block> ring = new ArrayDeque<>(seen);
        for (Block b : logs) {
            origin.put(b, b);
        }
        // One ring per step, so found is ordered by steps from the trunk.
        for (int step = 1; step <= radius && !ring.isEmpty(); step++) {
            final ArrayDeque<Block> next = new ArrayDeque<>();
            for (Block cur : ring) {
                for (BlockFace face : FACES) {
                    final Block rel = cur.getRelative(face);
                    if (seen.add(rel) && TreeScanner.isNaturalCanopy(rel, rel.getType())) {
                        origin.put(rel, origin.get(cur));
                        found.add(rel);
                        next.add(rel);
                    }
                }
            }
            ring = next;
        }
        switch (conf.breakLeavesMode()) {
            case 1 -> found.sort(Comparator.comparingInt(Block::getY));
            case 2 -> found.sort(Comparator.comparingInt(Block::getY).reversed());
            case 3 -> Collections.reverse(found);
            case 4 -> Collections.shuffle(found);
            case 5 -> found.sort(Comparator.comparingDouble(b -> distance(b, origin.get(b))));
            default -> {
                // 0: already from the trunk outward
            }
        }
        return found.toArray(new Block[0]);
    }

    private static double distance(Block a, Block b) {
        final int dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Middle of the cutting area, or of the falling logs when there is none (physics mode). */
    private static Location centre(ChopSession s) {
        final Set<Block> area = s.slab() != null && !s.slab().isEmpty() ? s.slab() : s.toBreak();
        double x = 0, y = 0, z = 0;
        for (Block b : area) {
            x += b.getX();
            y += b.getY();
            z += b.getZ();
        }
        final int n = Math.max(1, area.size());
        final Block any = area.iterator().next();
        return new Location(any.getWorld(), x / n + 0.5, y / n + 0.5, z / n + 0.5);
    }

    /**
     * fallMode 1: every broken log reappears as a cosmetic falling block pulled toward the cut
     * centre, and is removed after SUCTION_TICKS. One timer serves all the blocks of a fall.
     */
    private final class Suction implements Runnable {

        private final Location centre;
        private final Map<FallingBlock, Integer> bodies = new HashMap<>();
        private Sched.Task task;

        Suction(Location centre) {
            this.centre = centre;
        }

        void add(Block b, BlockData data) {
            final FallingBlock body = b.getWorld().spawnFallingBlock(b.getLocation().add(0.5, 0, 0.5), data);
            // Marked before anything else, so a landing is already refused by ChopListener.
            cosmetics.add(body.getUniqueId());
            body.setDropItem(false);
            pull(body);
            bodies.put(body, 0);
            // The timer stops when no body is left and starts again with the next log.
            if (task == null) {
                task = sched.runTimerAtBlock(centre, this, 1L, 1L);
            }
        }

        @Override
        public void run() {
            final Iterator<Map.Entry<FallingBlock, Integer>> it = bodies.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<FallingBlock, Integer> e = it.next();
                final FallingBlock body = e.getKey();
                if (!body.isValid() || e.getValue() >= SUCTION_TICKS) {
                    body.remove();
                    cosmetics.remove(body.getUniqueId());
                    it.remove();
                } else {
                    e.setValue(e.getValue() + 1);
                    pull(body);
                }
            }
            if (bodies.isEmpty()) {
                task.cancel();
                task = null;
            }
        }

        private void pull(FallingBlock body) {
            body.setVelocity(centre.toVector().subtract(body.getLocation().toVector()).multiply(SUCTION_PULL));
        }
    }
}
