/*
 * Holds the chopping progress on one tree for one chopper: the slab being hit, the blocks due to
 * fall, the hits needed (total) and made, and the timing that decides when a run of hits lapses.
 * recut derives the slab, the break set and total from the hit block through Shape and Hardness,
 * and must run before hit, which compares against total. The tool, overlay, slowed flag and dig
 * task are only stored here for callers. felled is the only volatile field.
 */
package me.CYDENEX.TreeChop.core;

import java.util.Set;

import me.CYDENEX.TreeChop.intern.Sphere;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ChopSession {

    /** Minimum quiet gap before the hit count starts over. */
    private static final long MIN_RELEASE_MILLIS = 1000L;

    private final Shape shape;
    private final int chopperId;

    private Set<Block> slab;
    private Set<Block> toBreak;
    private ItemStack tool;
    private int total;
    private int made;
    private @Nullable Sphere overlayRadius;
    private long lastHit;
    private long cycle;
    private boolean slowed;
    private long digStart;
    private @Nullable Sched.Task digTask;
    private volatile boolean felled;

    public ChopSession(Shape shape, int chopperId) {
        this.shape = shape;
        this.chopperId = chopperId;
        this.lastHit = System.currentTimeMillis();
    }

    /**
     * made is not reset, so hits already made count toward the newly computed total.
     */
    public void recut(Block hit, boolean chopAll, Hardness hardness) {
        slab = shape.slabAt(hit);
        toBreak = chopAll ? shape.all() : shape.fallFrom(slab, hit.getY());
        total = hardness.total(toBreak.size(), slab.size(), shape.height());
        lastHit = System.currentTimeMillis();
    }

    /** Counts a hit; returns true when the tree falls with it. */
    public boolean hit() {
        // made keeps growing past total; the first hit that reaches total returns true, for
        // example the third hit when total is 3.
        made++;
        lastHit = System.currentTimeMillis();
        if (made < total) {
            return false;
        }
        felled = true;
        return true;
    }

    /** Marks the tree as felled with all hits made. */
    public void fell() {
        made = total;
        felled = true;
    }

    public boolean felled() {
        return felled;
    }

    public Shape shape() {
        return shape;
    }

    public Set<Block> slab() {
        return slab;
    }

    public Set<Block> toBreak() {
        return toBreak;
    }

    /** Replaces the blocks to break. */
    public void toBreak(Set<Block> blocks) {
        this.toBreak = blocks;
    }

    public void touch() {
        this.lastHit = System.currentTimeMillis();
    }

    public int made() {
        return made;
    }

    public int total() {
        return total;
    }

    public void resetMade() {
        this.made = 0;
    }

    public ItemStack tool() {
        return tool;
    }

    public void tool(ItemStack tool) {
        this.tool = tool;
    }

    public int chopperId() {
        return chopperId;
    }

    public @Nullable Sphere overlayRadius() {
        return overlayRadius;
    }

    public void overlayRadius(@Nullable Sphere radius) {
        this.overlayRadius = radius;
    }

    public boolean slowed() {
        return slowed;
    }

    public void slowed(boolean slowed) {
        this.slowed = slowed;
    }

    public void startDig() {
        this.digStart = System.currentTimeMillis();
    }

    public long digElapsed() {
        // Measured from startDig; before any startDig this returns the time since the epoch.
        return System.currentTimeMillis() - digStart;
    }

    public void digTask(Sched.Task task) {
        this.digTask = task;
    }

    public void stopDig() {
        // Does nothing when no task is set, so it may be called more than once.
        if (digTask == null) {
            return;
        }
        digTask.cancel();
        digTask = null;
    }

    public boolean idleFor(long millis) {
        // The comparison is strict: a gap exactly equal to millis is not idle.
        return System.currentTimeMillis() - lastHit > millis;
    }

    /** Checks if a new swing starts over; true when the count was reset. */
    public boolean checkRelease() {
        if (made == 0) {
            return false;
        }
        final long gap = System.currentTimeMillis() - lastHit;
        // The threshold is the larger of one second and 2.5 times the previous gap. With cycle 600
        // the threshold is 1500: a 1200 ms gap keeps the count and raises the next threshold to
        // 3000, while a 1600 ms gap resets the count.
        if (gap <= Math.max(MIN_RELEASE_MILLIS, cycle * 5 / 2)) {
            cycle = gap;
            return false;
        }
        made = 0;
        cycle = 0;
        return true;
    }
}
