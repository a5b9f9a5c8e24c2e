/*
 * Turns the tracker's short-lived per-chunk counts into a lasting machine score per chunk.
 * tickUpdate runs once per tick, reads then clears the tracker, and PhysicsListener checks
 * isOverloaded to decide whether to cancel physics in a chunk.
 */
package net.lannozo.redstoneGuard.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lannozo.redstoneGuard.config.RGConfig;

import org.bukkit.Chunk;

public class SlowdownManager {

    private final ActivityTracker tracker;
    private final RGConfig config;

    private final Map<String, Integer> machineScore = new ConcurrentHashMap<>();

    public SlowdownManager(ActivityTracker tracker, RGConfig config) {
        this.tracker = tracker;
        this.config = config;
    }

    public void tickUpdate() {

        // Only chunks with events since the last pass are visited, so a chunk that goes quiet
        // keeps its score unchanged until it sees activity again.
        for (String key : tracker.allKeys()) {

            int activity = tracker.get(key);
            int score = machineScore.getOrDefault(key, 0);

            // With the defaults of machine 60 and disable 100, a chunk needs at least 100 ticks
            // with 60 or more events each, minus one for every quieter tick, before it counts as
            // overloaded.
            if (activity >= config.chunkMachineThreshold) {
                score++;
            } else {
                score -= config.chunkDecayRate;
            }

            // Keeps scores non-negative; for example, 0 minus a decay of 1 is stored as 0.
            score = Math.max(0, score);

            machineScore.put(key, score);
        }

        tracker.clear();
    }

    public void modifyMachineScore(Chunk chunk, int amount) {

        String key = ActivityTracker.key(chunk);

        // Adds the amount, which may be negative, and then clamps the result to zero.
        machineScore.merge(key, amount, Integer::sum);

        if (machineScore.get(key) < 0) {
            machineScore.put(key, 0);
        }
    }

    public boolean isOverloaded(Chunk chunk) {

        String key = ActivityTracker.key(chunk);

        return machineScore.getOrDefault(key, 0) >= config.chunkDisableThreshold;
    }

    public int getMachineScore(Chunk chunk) {
        return machineScore.getOrDefault(ActivityTracker.key(chunk), 0);
    }
}
