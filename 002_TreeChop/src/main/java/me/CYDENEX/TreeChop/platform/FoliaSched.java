/*
 * Runs plugin jobs on Folia by passing each one to the region, entity, global or async scheduler
 * and turning the returned ScheduledTask into a Task through wrap. Block jobs go to the region
 * that owns the location, and entity jobs go to the entity's own scheduler.
 */
package me.CYDENEX.TreeChop.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduler por región de Folia. Un trabajo atado a un bloque corre en la región
 * dueña de ese chunk, uno atado a una entidad sigue a su entidad.
 */
public final class FoliaSched implements Sched {

    /**
     * Returned when no task was scheduled. It reports cancelled so callers treat it as finished,
     * and calling cancel does nothing.
     */
    private static final Task DONE = new Task() {
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return true;
        }
    };

    private final Plugin plugin;

    public FoliaSched(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public Task runAtBlock(Location loc, Runnable task) {
        return wrap(Bukkit.getRegionScheduler().run(plugin, loc, t -> task.run()));
    }

    @Override
    public Task runTimerAtBlock(Location loc, Runnable task, long delay, long period) {
        return wrap(Bukkit.getRegionScheduler().runAtFixedRate(plugin, loc, t -> task.run(), delay, period));
    }

    @Override
    public Task runAtEntity(Entity entity, Runnable task) {
        // The null is the retired callback, so nothing runs if the entity is removed first. Folia
        // returns null here when the entity is already retired, which wrap maps to DONE.
        ScheduledTask t = entity.getScheduler().run(plugin, st -> task.run(), null);
        return wrap(t);
    }

    @Override
    public Task runGlobal(Runnable task) {
        return wrap(Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run()));
    }

    @Override
    public Task runGlobalTimer(Runnable task, long delay, long period) {
        return wrap(Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(), delay, period));
    }

    @Override
    public Task runAsync(Runnable task) {
        return wrap(Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run()));
    }

    private static Task wrap(@Nullable ScheduledTask t) {
        if (t == null) return DONE;   // tarea no programada: se trata como ya terminada
        // Cancelling or checking this Task acts on the underlying Folia task.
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
