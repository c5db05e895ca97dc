package me.CYDENEX.TreeChop.core;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Remembers the wooden structures found not to be trees, per world and packed block position,
 * with the time of the verdict.
 */
final class ScanCache {

    private final Map<UUID, Map<Long, Long>> worlds = new ConcurrentHashMap<>();
    /** The last lifetime asked for; sweep drops what is older. */
    private volatile long lifetime;

    /** A lifetime of 0 or less caches nothing: every hit rescans. */
    void putNoTree(Set<Block> logs, World world, long millis) {
        lifetime = millis;
        if (millis <= 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        final Map<Long, Long> map = worlds.computeIfAbsent(world.getUID(), k -> new ConcurrentHashMap<>());
        for (Block b : logs) {
            map.put(pack(b), now);
        }
    }

    /** True while the block's verdict is younger than millis. */
    boolean isNoTree(Block b, long millis) {
        lifetime = millis;
        final Map<Long, Long> map = worlds.get(b.getWorld().getUID());
        final Long at = map == null ? null : map.get(pack(b));
        return at != null && System.currentTimeMillis() - at < millis;
    }

    void sweep() {
        final long limit = System.currentTimeMillis() - lifetime;
        for (Map<Long, Long> map : worlds.values()) {
            map.values().removeIf(at -> at <= limit);
        }
    }

    void clear() {
        worlds.clear();
    }

    /** 26 bits of x and z and 12 of y in one long. */
    private static long pack(Block b) {
        return ((long) b.getX() & 0x3FFFFFF) << 38 | ((long) b.getZ() & 0x3FFFFFF) << 12 | (b.getY() & 0xFFF);
    }
}
