/*
 * Watches redstone current changes at highest priority, skipping cancelled ones, and briefly cuts
 * power in chunks dense with repeaters, comparators, observers and pistons. Each event counts
 * toward the shared tracker. While a chunk is disabled, its new current is forced to 0. Otherwise
 * each chunk is scanned at most once per cooldown: the scan's weighted block count minus the decay
 * rate is added to a running score. When that score reaches the disable threshold, the chunk is
 * disabled for the configured time.
 */
package net.lannozo.redstoneGuard.listeners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lannozo.redstoneGuard.config.RGConfig;
import net.lannozo.redstoneGuard.core.ActivityTracker;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public class RedstoneListener implements Listener {

    private final ActivityTracker tracker;
    private final RGConfig config;

    /**
     * All three maps use chunk keys; disabledUntil and lastScan hold epoch milliseconds.
     */
    private final Map<String, Integer> chunkScore = new ConcurrentHashMap<>();
    private final Map<String, Long> disabledUntil = new ConcurrentHashMap<>();
    private final Map<String, Long> lastScan = new ConcurrentHashMap<>();

    public RedstoneListener(ActivityTracker tracker, RGConfig config) {
        this.tracker = tracker;
        this.config = config;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onRedstone(BlockRedstoneEvent event) {

        if (!config.allowRedstone) return;

        Block block = event.getBlock();
        Chunk chunk = block.getChunk();

        tracker.add(chunk);

        String key = ActivityTracker.key(chunk);
        long now = System.currentTimeMillis();

        long disabled = disabledUntil.getOrDefault(key, 0L);

        // Every redstone event in a disabled chunk loses its power, and no scan or score change
        // happens until the time passes.
        if (now < disabled) {
            event.setNewCurrent(0);
            return;
        }

        long last = lastScan.getOrDefault(key, 0L);

        // An unscanned chunk reads 0 here, so its first event always scans. After that, events
        // within the cooldown (5000 ms by default) leave the score alone.
        if (now - last < config.chunkScanCooldownMs) {
            return;
        }

        lastScan.put(key, now);

        int density = scanChunk(chunk);

        int score = chunkScore.getOrDefault(key, 0);

        score += density;

        // Decay is applied once per scan, not per unit of time.
        score -= config.chunkDecayRate;

        if (score < 0) score = 0;

        chunkScore.put(key, score);

        // With the default weights and a disable threshold of 100, 40 repeaters score 80, and
        // 0+80-1 gives 79 on the first scan. The next scan gives 79+80-1, which is 158, so the
        // chunk is disabled for 5000 ms.
        if (score >= config.chunkDisableThreshold) {

            disabledUntil.put(key, now + config.chunkDisableTimeMs);

            // The score is reset to half the machine threshold, 30 by default, rather than zero,
            // so a chunk that keeps its machine reaches the limit again sooner.
            chunkScore.put(key, config.chunkMachineThreshold / 2);

            // The event that triggered the shutdown is also set to 0 current.
            event.setNewCurrent(0);
        }
    }

    /**
     * Visits every block in the chunk from the world's minimum height up to but not including
     * maxY. The count stops early once it reaches the disable threshold, so the result exceeds
     * that threshold by less than one block weight.
     */
    private int scanChunk(Chunk chunk) {

        int count = 0;

        // The shift multiplies by 16 and also works for negative chunks: chunk -1 starts at block
        // -16.
        int baseX = chunk.getX() << 4;
        int baseZ = chunk.getZ() << 4;

        // For example, a scanMaxY of 320 in a world with a maximum height of 256 scans only up to
        // Y 255.
        int maxY = Math.min(config.scanMaxY, chunk.getWorld().getMaxHeight());

        for (int x = 0; x < 16; x++) {
            for (int y = chunk.getWorld().getMinHeight(); y < maxY; y++) {
                for (int z = 0; z < 16; z++) {

                    Material type = chunk.getWorld().getBlockAt(
                            baseX + x,
                            y,
                            baseZ + z
                    ).getType();

                    switch (type) {

                        case REPEATER, COMPARATOR -> count += config.repeaterWeight;

                        case OBSERVER -> count += config.observerWeight;

                        case PISTON, STICKY_PISTON -> count += config.pistonWeight;

                        default -> {
                        }
                    }

                    // Stop early once the chunk is already past the disable threshold
                    if (count >= config.chunkDisableThreshold) {
                        return count;
                    }
                }
            }
        }

        return count;
    }
}
