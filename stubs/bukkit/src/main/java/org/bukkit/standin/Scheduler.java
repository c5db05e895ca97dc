// Stand-in runtime (not a real server's code): the one scheduler behind Bukkit's and Folia's.
// Sync work runs only as ticks pass (the console's "tick"); async work runs at once on another thread.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-async");
        t.setDaemon(true);
        return t;
    });
    private long now;

    /** Sync work: first run after delay ticks (at least the next tick), then every period ticks if period > 0. */
    public synchronized Task add(Plugin plugin, Consumer<? super Task> body, long delay, long period, Entity entity, Runnable retired) {
        Task t = new Task(plugin, body, now + Math.max(1, delay), period, entity, retired);
        tasks.add(t);
        return t;
    }

    public Task async(Plugin plugin, Consumer<? super Task> body) {
        Task t = new Task(plugin, body, -1, 0, null, null);
        async.execute(t::run);
        return t;
    }

    public void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (this) {
            tick = ++now;
            for (Task t : tasks) {
                if (t.next <= tick) {
                    due.add(t);
                }
            }
        }
        for (Task t : due) {
            if (!t.isCancelled()) {
                t.run();
            }
            t.next = tick + t.period;
            t.done = t.period <= 0;
        }
        synchronized (this) {
            tasks.removeIf(t -> t.done || t.isCancelled());
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, t -> task.run(), 0, 0, null, null);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, t -> task.run(), delay, 0, null, null);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, t -> task.run(), delay, period, null, null);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return async(plugin, t -> task.run());
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        // Reaches only sync tasks, since async ones are never put in tasks, so a plug-in's async
        // work goes on; Bukkit's cancelTasks also covers the plug-in's async tasks.
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }

    public void stop() {
        async.shutdownNow();
    }
}
