// Stand-in for the Paper API, not the real one.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
