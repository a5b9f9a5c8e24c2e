/*
 * Caches the server's one-minute TPS, refreshed by a task the plugin schedules, and reports it
 * clamped to the range 1 to 20, giving 20 before the first refresh.
 */
package net.lannozo.redstoneGuard.core;

import org.bukkit.Bukkit;

public class TpsMonitor {

    private double tps = 20.0;

    /**
     * getTPS()[0] is the one-minute average.
     */
    public void update() {
        tps = Bukkit.getServer().getTPS()[0];
    }

    public double getTps() {
        return Math.max(1.0, Math.min(20.0, tps));
    }
}
