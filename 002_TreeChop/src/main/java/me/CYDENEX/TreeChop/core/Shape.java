package me.CYDENEX.TreeChop.core;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The logs of one scanned tree and the first natural canopy block found next to them. The
 * materials seen by the scan are kept, so a changed tree can be told apart.
 */
public final class Shape {

    private final Map<Block, Material> logs = new HashMap<>();
    private final Block leaf;
    private final int height;

    public Shape(Set<Block> logs, Block leaf) {
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Block b : logs) {
            this.logs.put(b, b.getType());
            minY = Math.min(minY, b.getY());
            maxY = Math.max(maxY, b.getY());
        }
        this.leaf = leaf;
        this.height = logs.isEmpty() ? 0 : maxY - minY + 1;
    }

    public boolean contains(Block b) {
        return logs.containsKey(b);
    }

    /** Every log of the tree. */
    public Set<Block> all() {
        return Collections.unmodifiableSet(logs.keySet());
    }

    /** The cutting area: the logs in the hit's layer joined to it, diagonals included. */
    public Set<Block> slabAt(Block hit) {
        final Set<Block> slab = new HashSet<>();
        final ArrayDeque<Block> queue = new ArrayDeque<>();
        slab.add(hit);
        queue.add(hit);
        while (!queue.isEmpty()) {
            final Block cur = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    final Block rel = cur.getRelative(dx, 0, dz);
                    if (logs.containsKey(rel) && slab.add(rel)) {
                        queue.add(rel);
                    }
                }
            }
        }
        return slab;
    }

    /**
     * What falls when the slab at layer y is cut: the slab and the logs above y joined to it
     * (26 neighbours, like the scan).
     */
    public Set<Block> fallFrom(Set<Block> slab, int y) {
        final Set<Block> fall = new HashSet<>(slab);
        final ArrayDeque<Block> queue = new ArrayDeque<>(slab);
        while (!queue.isEmpty()) {
            final Block cur = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        final Block rel = cur.getRelative(dx, dy, dz);
                        if (rel.getY() > y && logs.containsKey(rel) && fall.add(rel)) {
                            queue.add(rel);
                        }
                    }
                }
            }
        }
        return fall;
    }

    /** Layers between the lowest and the highest log, both included. */
    public int height() {
        return height;
    }

    /** False once a log changed or the canopy block is no longer natural canopy. */
    public boolean alive() {
        if (!TreeScanner.isNaturalCanopy(leaf, leaf.getType())) {
            return false;
        }
        for (Map.Entry<Block, Material> e : logs.entrySet()) {
            if (e.getKey().getType() != e.getValue()) {
                return false;
            }
        }
        return true;
    }
}
