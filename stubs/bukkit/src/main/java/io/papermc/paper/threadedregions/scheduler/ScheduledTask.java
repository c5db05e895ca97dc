// Stand-in for the Paper/Folia API (not Paper's own code).
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();

    boolean isCancelled();
}
