// Stand-in runtime (not a real server's code): one piece of scheduled work, Bukkit or Folia.
package org.bukkit.standin;

import java.util.function.Consumer;
import java.util.logging.Level;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds one scheduled job; run() cancels it and calls the retired callback instead of the body
 * when its entity is invalid, and logs any thrown exception as a warning.
 */
public final class Task implements BukkitTask, ScheduledTask {
    final Plugin plugin;
    private final Consumer<? super Task> body;
    /** Ticks between runs; 0 runs once. */
    final long period;
    private final Entity entity;
    private final Runnable retired;
    /** Tick of the next run. */
    long next;
    boolean done;
    private volatile boolean cancelled;

    Task(Plugin plugin, Consumer<? super Task> body, long next, long period, Entity entity, Runnable retired) {
        this.plugin = plugin;
        this.body = body;
        this.next = next;
        this.period = period;
        this.entity = entity;
        this.retired = retired;
    }

    @Override
    public void cancel() { cancelled = true; }

    @Override
    public boolean isCancelled() { return cancelled; }

    void run() {
        if (entity != null && !entity.isValid()) {
            cancelled = true;
            if (retired != null) {
                retired.run();
            }
            return;
        }
        try {
            body.accept(this);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.WARNING, "A task of " + plugin.getDescription().getFullName() + " generated an exception", t);
        }
    }
}
