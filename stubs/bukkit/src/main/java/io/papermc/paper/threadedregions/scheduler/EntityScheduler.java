// Stand-in for the Paper/Folia API (not Paper's own code): work that follows an entity; it runs the retired callback instead
// once the entity is gone.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Scheduler;

public class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    /** null when the entity is no longer valid. */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return entity.isValid() ? ((Scheduler) Bukkit.getScheduler()).add(plugin, task, 0, 0, entity, retired) : null;
    }
}
