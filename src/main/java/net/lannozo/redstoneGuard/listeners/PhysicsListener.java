/*
 * Handles every block physics event while redstone is allowed. Each event first counts toward its
 * chunk in the shared tracker. In chunks that the slowdown manager reports as overloaded, physics
 * for sand, gravel, anvils, scaffolding and pistons is cancelled. Elsewhere, a piston that updates
 * again within the minimum delay has that update cancelled at random with the configured chance,
 * timed per block position in pistonLast.
 */
package net.lannozo.redstoneGuard.listeners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lannozo.redstoneGuard.config.RGConfig;
import net.lannozo.redstoneGuard.core.ActivityTracker;
import net.lannozo.redstoneGuard.core.SlowdownManager;
import net.lannozo.redstoneGuard.core.TpsMonitor;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;

public class PhysicsListener implements Listener {

    private final ActivityTracker tracker;
    private final SlowdownManager slowdown;
    private final TpsMonitor tpsMonitor;
    private final RGConfig config;

    /**
     * Maps a block position to the time of its last piston physics update; a position seen for the
     * first time reads as 0, so its first delta is huge and never throttled.
     */
    private final Map<String, Long> pistonLast = new ConcurrentHashMap<>();

    public PhysicsListener(ActivityTracker tracker,
                           SlowdownManager slowdown,
                           TpsMonitor tpsMonitor,
                           RGConfig config) {

        this.tracker = tracker;
        this.slowdown = slowdown;
        this.tpsMonitor = tpsMonitor;
        this.config = config;
    }

    @EventHandler
    public void onPhysics(BlockPhysicsEvent event) {

        // Returning here also skips counting, so the machine scores stop rising while redstone is
        // disallowed.
        if (!config.allowRedstone) return;

        Block block = event.getBlock();
        Material type = block.getType();

        Chunk chunk = block.getChunk();

        // Counted before any cancellation, so cancelled events still raise the chunk's machine
        // score.
        tracker.add(chunk);

        if (slowdown.isOverloaded(chunk)) {

            if (isPhysicsBlock(type) || isPiston(type)) {
                event.setCancelled(true);
            }

            // Overloaded chunks return before the piston timing step, so pistonLast is not updated
            // for them.
            return;
        }

        if (isPiston(type)) {

            String key = blockKey(block);

            long now = System.currentTimeMillis();
            long last = pistonLast.getOrDefault(key, 0L);

            long delta = now - last;

            // Stored even when the event is cancelled. With the default 80 ms, a piston updating
            // every 50 ms always has a delta of 50 and faces the random cancel each time.
            pistonLast.put(key, now);

            if (delta < config.pistonMinDelayMs) {

                // Math.random is in [0,1), so with 0.35 about 35 percent of fast updates are
                // cancelled.
                if (Math.random() < config.pistonThrottleChance) {
                    event.setCancelled(true);
                }
            }
        }
    }

    private boolean isPiston(Material type) {

        return type == Material.PISTON
                || type == Material.STICKY_PISTON;
    }

    private boolean isPhysicsBlock(Material type) {

        return type == Material.SAND
                || type == Material.RED_SAND
                || type == Material.GRAVEL
                || type == Material.ANVIL
                || type == Material.CHIPPED_ANVIL
                || type == Material.DAMAGED_ANVIL
                || type == Material.SCAFFOLDING;
    }

    private String blockKey(Block b) {
        // Includes Y, unlike the chunk key, so stacked pistons are timed separately.
        return b.getWorld().getName()
                + ":" + b.getX()
                + ":" + b.getY()
                + ":" + b.getZ();
    }
}
