// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
