// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
