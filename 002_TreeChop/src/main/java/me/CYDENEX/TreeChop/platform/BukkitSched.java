/*
 * Binds each Sched call to the single-threaded Bukkit scheduler. Block, entity and global work all
 * become runTask or runTaskTimer calls, async work becomes runTaskAsynchronously, and every
 * BukkitTask that comes back is wrapped so callers only see the Task interface.
 */
package me.CYDENEX.TreeChop.platform;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduler de Bukkit: un solo hilo principal, así que bloque, entidad y global
 * corren todos en él.
 */
public final class BukkitSched implements Sched {

    private final Plugin plugin;

    public BukkitSched(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public Task runAtBlock(Location loc, Runnable task) {
        // The location is ignored, and the task runs on a later tick of the main thread.
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    @Override
    public Task runTimerAtBlock(Location loc, Runnable task, long delay, long period) {
        // The delay and period are in server ticks and pass to runTaskTimer unchanged.
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
    }

    @Override
    public Task runAtEntity(Entity entity, Runnable task) {
        // The entity is not consulted, so the task runs even if the entity is gone by then.
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    @Override
    public Task runGlobal(Runnable task) {
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    @Override
    public Task runGlobalTimer(Runnable task, long delay, long period) {
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
    }

    @Override
    public Task runAsync(Runnable task) {
        // This is the only method here whose task runs off the main thread.
        return wrap(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    /**
     * The adapter keeps the BukkitTask, and both cancel and isCancelled delegate to it.
     */
    private static Task wrap(BukkitTask t) {
        return new Task() {
            @Override
            public void cancel() {
                t.cancel();
            }

            @Override
            public boolean isCancelled() {
                return t.isCancelled();
            }
        };
    }
}
