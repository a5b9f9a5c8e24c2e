/*
 * Counts events per chunk in a concurrent map keyed by world name and chunk coordinates. Listeners
 * call add as events fire, and SlowdownManager reads every key and then clears the map, so counts
 * cover only the time since the last clear.
 */
package net.lannozo.redstoneGuard.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;

public class ActivityTracker {

    private final Map<String, Integer> activity = new ConcurrentHashMap<>();

    public void add(Chunk chunk) {
        activity.merge(key(chunk), 1, Integer::sum);
    }

    public int get(String key) {
        return activity.getOrDefault(key, 0);
    }

    public Set<String> allKeys() {
        return activity.keySet();
    }

    public void clear() {
        activity.clear();
    }

    /**
     * Yields a key such as "world:3:-2"; every class builds chunk keys here so they match.
     */
    public static String key(Chunk c) {
        return c.getWorld().getName() + ":" + c.getX() + ":" + c.getZ();
    }
}
