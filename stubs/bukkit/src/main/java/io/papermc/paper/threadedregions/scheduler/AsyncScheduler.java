// Stand-in for the Paper/Folia API (not Paper's own code): work on another thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Scheduler;

public class AsyncScheduler {
    private final Scheduler tasks;

    public AsyncScheduler(Scheduler tasks) {
        this.tasks = tasks;
    }

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return tasks.async(plugin, task);
    }
}
