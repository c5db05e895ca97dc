// Stand-in for the Paper/Folia API (not Paper's own code): work of the global region, run as ticks pass.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Scheduler;

public class GlobalRegionScheduler {
    private final Scheduler tasks;

    public GlobalRegionScheduler(Scheduler tasks) {
        this.tasks = tasks;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return tasks.add(plugin, task, 0, 0, null, null);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        return tasks.add(plugin, task, delay, period, null, null);
    }
}
