/*
 * Breaks tree blocks for a player, either all in one call or spread over server ticks by a
 * repeating task anchored at the first block. Log breaking goes through Player.breakBlock, may
 * stop early when the held tool's durability budget runs out, charges a fixed durability cost per
 * broken log, and reports the number broken to onDone. Leaf breaking fires its own
 * BlockBreakEvent, sets the block to air and hands out the drops itself. Every break is wrapped in
 * registry.beginBreak and endBreak for the player's UUID, and both jobs cancel their task at most
 * once through finish.
 */
package me.CYDENEX.TreeChop.core;

import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;

import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.platform.Compat;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public final class Breaker {

    private final Conf conf;
    private final Compat compat;
    private final Sched sched;
    private final TreeRegistry registry;

    public interface BreakFx {
        /**
         * Job compares against NONE by identity to skip reading block data, so a separate no-op
         * lambda would still pay for that read.
         */
        BreakFx NONE = (b, data) -> {};

        void onBreak(Block b, BlockData data);
    }

    public Breaker(Conf conf, Compat compat, Sched sched, TreeRegistry registry) {
        this.conf = conf;
        this.compat = compat;
        this.sched = sched;
        this.registry = registry;
    }

    public void breakAll(Player p, Block[] blocks, IntConsumer onDone) {
        breakAll(p, blocks, BreakFx.NONE, onDone);
    }

    public void breakAll(Player p, Block[] blocks, BreakFx fx, IntConsumer onDone) {
        run(p, blocks, conf.breakLogsPerTick(), conf.axeBreakStopFall(),
                conf.durabilityPerLog(), fx, onDone);
    }

    /** Breaks natural leaves, at once or spread over ticks. */
    public void breakLeaves(Player p, Block[] blocks) {
        final LeafJob job = new LeafJob(p, blocks);
        // An empty array must take the instant path because schedule anchors the task at
        // blocks[0].
        if (conf.leavesPerTick() <= 0 || blocks.length == 0) {
            job.runInstant();
        } else {
            job.schedule();
        }
    }

    private void run(Player p, Block[] blocks, int perTick, boolean durabilityAware,
                     int perLog, BreakFx fx, IntConsumer onDone) {
        final Job job = new Job(p, blocks, durabilityAware, perLog, fx, onDone);
        // Empty arrays go the instant route for the same blocks[0] reason, and onDone still
        // receives 0.
        if (perTick == 0 || blocks.length == 0) {
            job.runInstant();
        } else {
            job.schedule(perTick);
        }
    }

    private final class Job implements Runnable {

        private final Player p;
        private final UUID uuid;
        private final Block[] blocks;
        private final IntConsumer onDone;
        private final boolean durabilityAware;
        /**
         * Durability points readBudget keeps in reserve on the held tool.
         */
        private final int save;
        private final int perLog;
        private final BreakFx fx;
        private final ItemStack tool;
        private final Material toolType;
        private final int baseDamage;
        private final World world;

        /**
         * Breaks still allowed before the held tool is checked again.
         */
        private int budget;
        private int broken;
        private int i;
        private int perTick;
        private Sched.Task task;
        private boolean finished;

        Job(Player p, Block[] blocks, boolean durabilityAware, int perLog,
                   BreakFx fx, IntConsumer onDone) {
            this.p = p;
            this.uuid = p.getUniqueId();
            this.blocks = blocks;
            this.onDone = onDone;
            this.durabilityAware = durabilityAware;
            this.save = conf.saveToolDurability();
            this.perLog = perLog;
            this.fx = fx;
            this.tool = p.getInventory().getItemInMainHand();
            this.toolType = tool.getType();
            // Taken once at the start, because applyDurability derives the total damage from this
            // base rather than adding to the current value.
            this.baseDamage = perLog >= 0 && tool.getItemMeta() instanceof Damageable d
                    ? d.getDamage() : 0;
            this.world = blocks.length > 0 ? blocks[0].getWorld() : p.getWorld();
            this.budget = durabilityAware ? readBudget() : 0;
        }

        void runInstant() {
            while (i < blocks.length && breakOne()) {
                // breakOne returns false when the tool can't take another hit
            }
            finish();
        }

        void schedule(int perTick) {
            this.perTick = perTick;
            // First run after one tick, then once every tick until finish cancels the task.
            this.task = sched.runTimerAtBlock(blocks[0].getLocation(), this, 1L, 1L);
        }

        @Override
        public void run() {
            // Abort mid-fall if the player logged off, changed world or swapped the tool.
            if (!alive()) {
                finish();
                return;
            }
            for (int n = 0; n < perTick && i < blocks.length; n++) {
                if (!breakOne()) {
                    finish();
                    return;
                }
            }
            if (i >= blocks.length) {
                finish();
            }
        }

        private boolean alive() {
            if (!p.isOnline() || p.getWorld() != world) {
                return false;
            }
            // The tool check applies only to durability-aware jobs, and it compares the material
            // type, so another item of the same type passes.
            return !durabilityAware || p.getInventory().getItemInMainHand().getType() == toolType;
        }

        private boolean breakOne() {
            // The index advances before the durability check, but a refused block ends the job
            // anyway through the false return.
            final Block b = blocks[i++];
            if (durabilityAware && !consumeDurability()) {
                return false;
            }
            // Read before breakBlock, because the fx callback needs the block's state from before
            // the break.
            final BlockData data = fx == BreakFx.NONE ? null : b.getBlockData();
            compat.playBreakSound(p, b, conf.soundVolume(), conf.soundPitch());
            final boolean done;
            registry.beginBreak(uuid);
            // The finally block runs endBreak even if breakBlock throws, so the registry never
            // keeps the player marked.
            try {
                done = p.breakBlock(b);
            } finally {
                registry.endBreak(uuid);
            }
            // A break another plugin cancelled leaves the block: it is not counted or charged, and
            // the fall goes on.
            if (!done) {
                return true;
            }
            if (fx != BreakFx.NONE) {
                fx.onBreak(b, data);
            }
            broken++;
            if (perLog >= 0) {
                applyDurability();
            }
            return true;
        }

        private void applyDurability() {
            if (!(tool.getItemMeta() instanceof Damageable meta)) {
                return;
            }
            final int maxD = tool.getType().getMaxDurability();
            if (maxD <= 0) {
                return;
            }
            // For example, with baseDamage 10, perLog 2 and 3 logs broken, damage becomes 16,
            // capped at the tool's maximum durability.
            meta.setDamage(Math.min(baseDamage + perLog * broken, maxD));
            tool.setItemMeta(meta);
        }

        private boolean consumeDurability() {
            // Budget counts down; when it reaches zero the held tool is read again, so damage
            // taken elsewhere during the fall is counted.
            if (budget-- > 0) {
                return true;
            }
            budget = readBudget();
            if (budget <= 0) {
                return false;
            }
            budget--;
            return true;
        }

        /**
         * Returns 0 when the held item's type has changed, which stops the job. Unbreakable items
         * and perLog 0 give no limit. For example, max 250, damage 100, save 10 and perLog 2 leave
         * 140 points, which allows 70 breaks; a negative perLog returns the raw points left.
         */
        private int readBudget() {
            final ItemStack item = p.getInventory().getItemInMainHand();
            if (item.getType() != toolType) {
                return 0;
            }
            final int maxD = item.getType().getMaxDurability();
            if (maxD <= 0 || perLog == 0) {
                return Integer.MAX_VALUE;
            }
            final int damage = item.getItemMeta() instanceof Damageable d ? d.getDamage() : 0;
            final int left = maxD - damage - save;
            return perLog > 0 ? left / perLog : left;
        }

        private void finish() {
            // Both run and runInstant can reach finish, so this guard makes onDone fire only once.
            if (finished) {
                return;
            }
            finished = true;
            if (task != null) {
                task.cancel();
            }
            onDone.accept(broken);
        }
    }

    /**
     * Breaks natural leaves one by one through a fired BlockBreakEvent,
     * handing the drops out at the block or into the player's inventory.
     */
    private final class LeafJob implements Runnable {

        private final Player p;
        private final UUID uuid;
        private final Block[] blocks;
        private final World world;
        private final double perTick;
        private final boolean toInventory;
        private final boolean fx;
        private final int particles;
        private final float volume;
        private final float pitch;

        /**
         * Fractional breaks carried between ticks: with perTick 2.5, a tick starting at credit 2.5
         * breaks 2 and keeps 0.5, and the next tick reaches 3.0 and breaks 3.
         */
        private double credit;
        private int i;
        private Sched.Task task;
        private boolean finished;

        LeafJob(Player p, Block[] blocks) {
            this.p = p;
            uuid = p.getUniqueId();
            this.blocks = blocks;
            world = blocks.length > 0 ? blocks[0].getWorld() : p.getWorld();
            perTick = conf.leavesPerTick();
            toInventory = conf.dropToInventory();
            fx = conf.leavesEffects();
            particles = conf.leavesParticles();
            volume = conf.leavesSoundVolume();
            pitch = conf.leavesSoundPitch();
        }

        void runInstant() {
            while (i < blocks.length) {
                breakOne();
            }
            finish();
        }

        void schedule() {
            task = sched.runTimerAtBlock(blocks[0].getLocation(), this, 1L, 1L);
        }

        @Override
        public void run() {
            if (!p.isOnline() || p.getWorld() != world) {
                finish();
                return;
            }
            credit += perTick;
            while (credit >= 1.0 && i < blocks.length) {
                credit--;
                breakOne();
            }
            if (i >= blocks.length) {
                finish();
            }
        }

        private void breakOne() {
            final Block b = blocks[i++];
            // Skip blocks that are no longer natural canopy.
            if (!TreeScanner.isNaturalCanopy(b, b.getType())) {
                return;
            }
            final BlockBreakEvent event = new BlockBreakEvent(b, p);
            // Creative players get no drops.
            event.setDropItems(p.getGameMode() != GameMode.CREATIVE);
            registry.beginBreak(uuid);
            try {
                p.getServer().getPluginManager().callEvent(event);
            } finally {
                registry.endBreak(uuid);
            }
            if (event.isCancelled()) {
                return;
            }
            // Drops are read before the block is set to air.
            final List<ItemStack> drops = event.isDropItems() ? List.copyOf(b.getDrops()) : List.of();
            if (fx) {
                compat.playBreakSound(b, volume, pitch);
                compat.spawnBreakParticles(b, particles);
            }
            // The block is cleared directly instead of through breakBlock, so the tool takes no
            // damage and the only drops are those handed out by give.
            b.setType(Material.AIR);
            for (ItemStack drop : drops) {
                give(drop, b);
            }
        }

        private void give(ItemStack drop, Block at) {
            if (!toInventory) {
                // The 0.5 offsets put the drop at the block's center.
                world.dropItemNaturally(at.getLocation().add(0.5, 0.5, 0.5), drop);
                return;
            }
            // Whatever the inventory cannot hold is dropped at the player's feet.
            for (ItemStack over : p.getInventory().addItem(drop).values()) {
                world.dropItemNaturally(p.getLocation(), over);
            }
        }

        /**
         * Unlike the log job, finishing has no callback, so callers get no count of the leaves
         * broken.
         */
        private void finish() {
            if (finished) {
                return;
            }
            finished = true;
            if (task != null) {
                task.cancel();
            }
        }
    }
}
