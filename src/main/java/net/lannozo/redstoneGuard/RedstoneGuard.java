/*
 * Entry point that builds the shared config, activity tracker, slowdown manager and TPS monitor,
 * hands them to the two event listeners and the rg command, and schedules two repeating tasks on
 * the global region scheduler. Both listeners feed per-chunk event counts into the one tracker.
 * The per-tick task drains those counts into machine scores, and PhysicsListener reads those
 * scores back.
 */
package net.lannozo.redstoneGuard;

import net.lannozo.redstoneGuard.commands.RGCommand;
import net.lannozo.redstoneGuard.config.RGConfig;
import net.lannozo.redstoneGuard.core.ActivityTracker;
import net.lannozo.redstoneGuard.core.SlowdownManager;
import net.lannozo.redstoneGuard.core.TpsMonitor;
import net.lannozo.redstoneGuard.listeners.PhysicsListener;
import net.lannozo.redstoneGuard.listeners.RedstoneListener;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class RedstoneGuard extends JavaPlugin {

    private RGConfig config;
    private ActivityTracker tracker;
    private SlowdownManager slowdown;
    private TpsMonitor tpsMonitor;

    @Override
    public void onEnable() {

        long start = System.currentTimeMillis();

        new Metrics(this, 31408);

        config = new RGConfig(this);
        // Must run before anything reads the config fields, which stay at Java defaults until
        // then; with allowRedstone still false, both listeners would ignore every event.
        config.load();

        tracker = new ActivityTracker();

        slowdown = new SlowdownManager(tracker, config);

        tpsMonitor = new TpsMonitor();

        Bukkit.getPluginManager().registerEvents(
                new RedstoneListener(tracker, config), this);

        Bukkit.getPluginManager().registerEvents(
                new PhysicsListener(tracker, slowdown, tpsMonitor, config), this);

// An executor is set only when the plugin declares rg, so startup does not stop on a null command.
if (getCommand("rg") != null) {
    getCommand("rg").setExecutor(new RGCommand(config));
}

        // Starts after one tick and repeats every tick, so each tracker count covers about one
        // tick of events before tickUpdate clears it.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(this,
                t -> slowdown.tickUpdate(),
                1L, 1L);

        // Every 20 ticks is enough for the server's one-minute average.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(this,
                t -> tpsMonitor.update(),
                20L, 20L);

        // Covers everything from metrics setup to task scheduling, in wall-clock milliseconds.
        long loadTime = System.currentTimeMillis() - start;
        getLogger().info("RedstoneGuard enabled in " + loadTime + "ms");
        getLogger().info("TY For using RedstoneGuard <3");
    }
}
