package me.CYDENEX.TreeChop.core;

import java.util.Set;
import java.util.UUID;

import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.config.CuttingMode;
import me.CYDENEX.TreeChop.intern.Sphere;
import me.CYDENEX.TreeChop.lang.Messages;
import me.CYDENEX.TreeChop.platform.Compat;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.jetbrains.annotations.Nullable;

/** Decides what breaking a log does per cutting mode: count a hit and maybe fell the tree, let physics drop the
    detached parts, or ignore a block that is not part of a tree. Also drives the slow-dig progress and the damage
    overlay shown on the logs being chopped. */
public final class Trees {

    /** Period of the slow-dig progress task, in ticks. */
    private static final long PROGRESS_PERIOD_TICKS = 4;

    private final Conf conf;
    private final Compat compat;
    private final Messages messages;
    private final TreeScanner scanner;
    private final TreeRegistry registry;
    private volatile Hardness hardness;
    private final Fell fell;
    private final Sched sched;

    /**
     * CUT counts a hit, FELL fells the tree, NOTREE means the block is not part of a tree, and
     * PASS lets physics mode handle the break.
     */
    public enum Result { CUT, FELL, NOTREE, PASS }

    public Trees(final Conf conf, final Compat compat, final Messages messages, final TreeScanner scanner,
                 final TreeRegistry registry, final Hardness hardness, final Fell fell, final Sched sched) {
        this.conf = conf;
        this.compat = compat;
        this.messages = messages;
        this.scanner = scanner;
        this.registry = registry;
        this.hardness = hardness;
        this.fell = fell;
        this.sched = sched;
    }

    public void hardness(final Hardness hardness) {
        this.hardness = hardness;
    }

    /** Handles a player breaking a block; decides whether the tree is cut, felled or left alone. A session whose
        tree was already felled is not reused. */
    public Result chop(final Player player, final Block block, final ItemStack tool) {
        final var uuid = player.getUniqueId();
        var session = this.registry.get(uuid);
        // A felled session's tree is done, so this block starts a new scan.
        if (session != null && session.felled()) {
            session = null;
        }

        if (this.conf.cuttingMode() == CuttingMode.PHYSICS) {
            return this.physics(player, uuid, session, block);
        }

        // Captured before cut() so the identity test below can tell that this break completed the
        // slow-dig.
        final var slow = session != null && session.slowed() ? session : null;
        if (slow != null) {
            this.endSlow(slow, player);
        }
        session = this.cut(player, uuid, session, block, tool);
        if (session == null) {
            return Result.NOTREE;
        }
        /* The break finished this tree's slow-dig, or a single log was broken with client-side hardness: fell at
           once. */
        if (session == slow || session.total() <= 1 && this.clientHardness()) {
            session.fell();
            this.sendOverlay(session, player, block, 0f, null);
            this.fell.fell(session, player);
            return Result.FELL;
        }
        return this.count(session, player, block);
    }

    /** Digging started — on a tree with more than one log to cut, slows the player's digging down to the whole
        tree's dig time and starts the progress overlay. */
    public void startCut(final Player player, final Block block, final ItemStack tool) {
        final var uuid = player.getUniqueId();
        var session = this.registry.get(uuid);
        if (session != null && session.felled()) {
            session = null;
        }

        // Still digging the current slab of a live tree: keep the running slow-dig.
        if (session != null && session.slowed() && session.shape().alive()
                && session.slab() != null && session.slab().contains(block)) {
            return;
        }
        if (session != null && session.slowed()) {
            this.endSlow(session, player);
        }

        session = this.cut(player, uuid, session, block, tool);
        // A single log needs no slowing; the normal break handles it.
        if (session == null || session.total() <= 1) {
            return;
        }
        // slowDig reports whether the slowdown was applied; progress only runs when it was.
        session.slowed(this.compat.slowDig(player, session.total()));
        if (session.slowed()) {
            this.startProgress(session, player, block, tool);
        }
    }

    /** True when the hardness cutting mode is on and the platform supports slowing down the client's digging. */
    private boolean clientHardness() {
        return this.conf.cuttingMode() == CuttingMode.HARDNESS && this.compat.slowDig();
    }

    /** Left the log without finishing: gives back the normal dig speed and clears the overlay. */
    public void abortCut(final Player player) {
        final var session = this.registry.get(player.getUniqueId());
        if (session != null && session.slowed()) {
            this.endSlow(session, player);
            // Only the chopper's online state is checked, though the overlay may go to other
            // viewers too.
            if (player.isOnline()) {
                this.clearOverlay(session, player);
            }
        }
    }

    /** Finds or creates the session belonging to this block: the current tree is reused when the block is part of
        it, otherwise a new tree is scanned. Returns null when the block is not part of a tree. */
    private @Nullable ChopSession cut(final Player player, final UUID uuid, @Nullable ChopSession session,
                                      final Block block, final ItemStack tool) {
        // The session's tree is gone: drop its overlay and the session.
        if (session != null && !session.shape().alive()) {
            this.clearOverlay(session, player);
            session = null;
        }

        if (session != null) {
            // Without multiple axes the count restarts when the player switches to another tool.
            if (!this.conf.useMultipleAxes() && !tool.equals(session.tool())) {
                session.resetMade();
                session.tool(tool);
            }

            // A hit on the current slab keeps the session as it is.
            if (session.slab() != null && session.slab().contains(block)) {
                return session;
            }

            // Another log of the same tree: cut again from there.
            if (session.shape().contains(block)) {
                this.clearOverlay(session, player);
                session.recut(block, this.conf.chopAllLogs(), this.hardness);
                // In hardness mode, moving to another log restarts the hit count.
                if (this.conf.cuttingMode() == CuttingMode.HARDNESS) {
                    session.resetMade();
                }
                return session;
            }
        }

        final var shape = this.scanner.scan(block, this.conf.maxBlocks(), this.conf.maxWidth(),
                this.conf.noTreeCacheMillis());
        if (shape == null) {
            return null;
        }
        // The old overlay is cleared only once the new block proved to be a tree; on NOTREE the
        // old session stays registered.
        if (session != null) {
            this.clearOverlay(session, player); // the previous tree's last visual
        }
        session = new ChopSession(shape, player.getEntityId());
        session.tool(tool);
        session.recut(block, this.conf.chopAllLogs(), this.hardness);
        // Others see the damaged logs too: everyone within the configured radius gets the overlay.
        if (this.conf.othersViewDamagedLogs()) {
            // The sphere is centred on the first hit block and kept for the whole session.
            session.overlayRadius(new Sphere(block.getLocation(), this.conf.damagedLogsRadius()));
        }
        this.registry.put(uuid, session);
        this.warnAxe(session, player, tool);
        return session;
    }

    /** Ends the slow-dig of a session and restores the player's dig speed. */
    private void endSlow(final ChopSession session, final Player player) {
        session.slowed(false);
        session.stopDig();
        this.compat.restoreDig(player);
    }

    /** Starts the repeating task that paints the dig progress of the tree on the block's region. */
    private void startProgress(final ChopSession session, final Player player, final Block block,
                              final ItemStack tool) {
        session.startDig();
        // Dig time of one log times the number of logs to cut, in milliseconds.
        final var millis = DigTime.ticks(player, tool, block, this.compat) * session.total() * 50f;
        // Runs every 4 ticks (200 ms at 20 ticks per second). Progress is capped at 1, and the dug
        // block itself is left out of the paint.
        session.digTask(this.sched.runTimerAtBlock(block.getLocation(), () -> {
            if (!player.isOnline() || !session.slowed()) {
                session.stopDig();
                return;
            }
            this.sendOverlay(session, player, block, Math.min(1f, session.digElapsed() / millis), block);
        }, PROGRESS_PERIOD_TICKS, PROGRESS_PERIOD_TICKS));
    }

    /** Physics mode: logs are never counted — after every break the parts of the tree that lost their support are
        dropped. */
    private Result physics(final Player player, final UUID uuid, @Nullable ChopSession session, final Block block) {
        final Shape shape;
        if (session != null && session.shape().alive() && session.shape().contains(block)) {
            shape = session.shape();
            session.touch();
        } else {
            shape = this.scanner.scan(block, this.conf.maxBlocks(), this.conf.maxWidth(),
                    this.conf.noTreeCacheMillis());
            if (shape == null) {
                return Result.NOTREE;
            }
            // Registered so dropLoose can find this shape's session, even though physics mode
            // counts nothing.
            this.registry.put(uuid, new ChopSession(shape, player.getEntityId()));
        }
        // The support check runs on the block's region after the break has gone through.
        this.sched.runAtBlock(block.getLocation(), () -> this.dropLoose(player, uuid, shape, block));
        return Result.PASS;
    }

    /** Removes the pieces of the tree that lost their connection with the ground after the break. */
    private void dropLoose(final Player player, final UUID uuid, final Shape shape, final Block broken) {
        if (!player.isOnline()) {
            return;
        }
        // null means no part lost its support.
        final var loose = Support.detached(shape, broken, this.compat);
        if (loose == null) {
            return;
        }
        var done = this.registry.get(uuid);
        // Shapes are compared by identity, not by contents.
        if (done == null || done.shape() != shape) { // the player cut another tree in the meantime
            done = new ChopSession(shape, player.getEntityId());
            this.registry.put(uuid, done);
        }
        done.toBreak(loose);
        this.fell.fell(done, player);
    }

    /** Counts a hit on the tree and fells it when the last one is made. */
    private Result count(final ChopSession session, final Player player, final Block block) {
        final var hardness = this.conf.cuttingMode() == CuttingMode.HARDNESS;
        if (hardness) {
            session.checkRelease();
        }
        // true when this hit was the last one the tree needs.
        final var felled = session.hit();
        this.compat.sendActionBar(player, this.messages.get("progress",
                "made", String.valueOf(session.made()), "total", String.valueOf(session.total())));

        if (felled) {
            // Progress 0 wipes the overlay before the logs are removed.
            this.sendOverlay(session, player, block, 0f, null);
            this.fell.fell(session, player);
            return Result.FELL;
        }

        // The float cast avoids integer division: 2 of 5 gives 0.4, not 0. In hardness mode the
        // hit block is not painted.
        this.sendOverlay(session, player, block, Math.min(1f, (float) session.made() / session.total()),
                hardness ? block : null);

        // Outside hardness mode the break itself is cancelled here, so the sound and particles are
        // made by hand.
        if (this.conf.generateEffects() && !hardness) {
            this.compat.playBreakSound(block, this.conf.soundVolume(), this.conf.soundPitch());
            this.compat.spawnBreakParticles(block, this.conf.particlesQuantity());
        }
        return Result.CUT;
    }

    /** The progress overlay: spreads over the whole slab of the tree. */
    private void sendOverlay(final ChopSession session, final Player player, final Block hit,
                             final float progress, final @Nullable Block skip) {
        // Without multi-block overlay support only the hit block gets the visual.
        if (!this.compat.overlayMultiBlock()) {
            // Without multi-block support, nothing is sent when the hit block is to be skipped.
            if (skip == null) {
                this.compat.sendBlockDamage(player, hit.getLocation(), progress, 0);
            }
            return;
        }
        this.paintSlab(session, player, session.slab(), hit.getWorld(), progress, skip);
    }

    /** Removes the overlay from the session's slab. */
    private void clearOverlay(final ChopSession session, final Player player) {
        if (!this.compat.overlayMultiBlock()) {
            return;
        }
        final var slab = session.slab();
        if (slab == null || slab.isEmpty()) {
            return;
        }
        // Any block of the slab gives the world; the slab lies in one world.
        this.paintSlab(session, player, slab, slab.iterator().next().getWorld(), 0f, null);
    }

    /** Sends the damage overlay for the slab's blocks: with an overlay radius to every player inside it, otherwise
        only to the chopper. */
    private void paintSlab(final ChopSession session, final Player chopper, final Set<Block> slab,
                           final World world, final float progress, final @Nullable Block skip) {
        final var radius = session.overlayRadius();
        if (radius == null) {
            for (final var b : slab) {
                if (!b.equals(skip)) {
                    this.compat.sendBlockDamage(chopper, b.getLocation(), progress, this.sourceId(session, b));
                }
            }
            return;
        }
        for (final var viewer : world.getPlayers()) {
            if (!radius.contains(viewer.getLocation())) {
                continue;
            }
            for (final var b : slab) {
                if (!b.equals(skip)) {
                    this.compat.sendBlockDamage(viewer, b.getLocation(), progress, this.sourceId(session, b));
                }
            }
        }
    }

    /** A stable per-block id, so the client can track the damage of each log of the slab on its own. */
    private int sourceId(final ChopSession session, final Block block) {
        // Multiplying by three primes and XOR-ing spreads nearby positions apart. Overflow wraps,
        // and distinct blocks can still share an id.
        final var pos = block.getX() * 73856093 ^ block.getY() * 19349663 ^ block.getZ() * 83492791;
        // Mode 1: the id depends on the position only; otherwise the chopper's entity id is mixed in.
        return this.conf.damagedLogsMode() == 1 ? pos : pos ^ session.chopperId() * 92821;
    }

    /** Warns the player when the axe's remaining durability does not cover the logs still to break. */
    private void warnAxe(final ChopSession session, final Player player, final ItemStack tool) {
        if (!this.conf.insufAxeDurability()) {
            return;
        }
        final var perLog = this.conf.durabilityPerLog();
        // A negative setting counts as 1 per log below.
        if (perLog == 0) {
            return; // chopping costs no durability
        }
        final var maxDurability = tool.getType().getMaxDurability();
        if (maxDurability <= 0) {
            return; // the item has no durability
        }
        // An item without Damageable meta counts as undamaged.
        final var damage = tool.getItemMeta() instanceof final Damageable damageable ? damageable.getDamage() : 0;
        // Maximum 250 with damage 200 leaves 50; 60 logs at 1 each exceed that and warn.
        if (maxDurability - damage < session.toBreak().size() * (perLog < 0 ? 1 : perLog)) {
            this.messages.send(player, "axeWarning");
        }
    }
}
