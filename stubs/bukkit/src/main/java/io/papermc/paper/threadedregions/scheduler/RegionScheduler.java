// Stand-in for the Paper/Folia API (not Paper's own code): work at a place; the stand-in has one region, so it runs as ticks pass.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Scheduler;

public class RegionScheduler {
    private final Scheduler tasks;

    public RegionScheduler(Scheduler tasks) {
        this.tasks = tasks;
    }

    public ScheduledTask run(Plugin plugin, Location at, Consumer<ScheduledTask> task) {
        return tasks.add(plugin, task, 0, 0, null, null);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Location at, Consumer<ScheduledTask> task, long delay, long period) {
        return tasks.add(plugin, task, delay, period, null, null);
    }
}
