package me.CYDENEX.TreeChop.core;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import me.CYDENEX.TreeChop.platform.Compat;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

/** PHYSICS mode: which logs of a tree lost their hold on the ground after a break. */
final class Support {

    private Support() {
    }

    /**
     * The logs of the shape still standing with no path through logs (26 neighbours, like the
     * scan) to a log resting on the ground; null when every one still holds.
     */
    static @Nullable Set<Block> detached(Shape shape, Block broken, Compat compat) {
        final Set<Block> standing = new HashSet<>();
        for (Block b : shape.all()) {
            if (!b.equals(broken) && compat.isLog(b.getType())) {
                standing.add(b);
            }
        }
        // Flood from the grounded logs; whatever it does not reach hangs.
        final ArrayDeque<Block> queue = new ArrayDeque<>();
        final Set<Block> held = new HashSet<>();
        for (Block b : standing) {
            if (grounded(b, compat)) {
                held.add(b);
                queue.add(b);
            }
        }
        while (!queue.isEmpty()) {
            final Block cur = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        final Block rel = cur.getRelative(dx, dy, dz);
                        if (standing.contains(rel) && held.add(rel)) {
                            queue.add(rel);
                        }
                    }
                }
            }
        }
        standing.removeAll(held);
        return standing.isEmpty() ? null : standing;
    }

    /** Rests on a solid block that is neither a log nor leaves. */
    private static boolean grounded(Block b, Compat compat) {
        final Material under = b.getRelative(0, -1, 0).getType();
        return under.isSolid() && !compat.isLog(under) && !Tag.LEAVES.isTagged(under);
    }
}
