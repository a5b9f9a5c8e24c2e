/*
 * Holds the plugin's tunable settings as public fields filled from config.yml in the plugin data
 * folder. load makes the folder, writes a default file with a header on first run, then parses the
 * file; reload parses the same file again. Both end in read, which copies each key into its field
 * using the same default that create writes, so a key missing from the file still gets a value.
 * Other classes read the fields directly on each use, so reloaded values apply from the next event
 * or tick.
 */
package net.lannozo.redstoneGuard.config;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RGConfig {

    private final JavaPlugin plugin;
    /**
     * Assigned only in load, so reload needs load to have run first.
     */
    private File file;
    private FileConfiguration cfg;

    public boolean allowRedstone;
    public boolean allowClocks;
    public boolean debug;

    /**
     * machine is compared with per-tick tracker counts in SlowdownManager and is halved as a reset
     * score in RedstoneListener; disable is the limit for both managers' scores.
     */
    public int chunkMachineThreshold;
    public int chunkWarningThreshold;
    public int chunkDisableThreshold;

    /**
     * Length of a RedstoneListener chunk shutdown in milliseconds; the decay rate is subtracted on
     * each SlowdownManager pass and on each RedstoneListener scan.
     */
    public int chunkDisableTimeMs;
    public int chunkDecayRate;

    /**
     * Upper Y bound for chunk scans, further limited by the world's own maximum height.
     */
    public int scanMaxY;

    /**
     * Per-block points added during a chunk scan; comparators also count with the repeater weight.
     */
    public int repeaterWeight;
    public int observerWeight;
    public int pistonWeight;

    public int physicsThreshold;
    public int physicsDecayRate;

    /**
     * A piston updating again within this many milliseconds is cancelled with this probability,
     * from 0.0 for never to 1.0 for always.
     */
    public int pistonMinDelayMs;
    public double pistonThrottleChance;

    public int maxUpdatesPerTick;
    /**
     * Minimum gap between two density scans of the same chunk.
     */
    public int chunkScanCooldownMs;

    public RGConfig(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates the data folder if needed, writes defaults only when config.yml is absent, then
     * always loads from disk.
     */
    public void load() {

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        file = new File(plugin.getDataFolder(), "config.yml");

        // An existing file is never rewritten, so keys absent from it are not added to disk; read
        // supplies their defaults instead.
        if (!file.exists()) {
            create();
        }

        cfg = YamlConfiguration.loadConfiguration(file);
        read();
    }

    public void reload() {
        // Re-parses the file from disk, so edits made while the server runs take effect without a
        // restart.
        cfg = YamlConfiguration.loadConfiguration(file);
        read();
    }

    private void create() {

        // This in-memory object exists only to produce the file; load replaces it by parsing the
        // saved file.
        cfg = new YamlConfiguration();

        cfg.set("redstone.allow-redstone", true);
        cfg.set("redstone.allow-clocks", true);

        cfg.set("debug", false);

        cfg.set("pattern.chunk-warning-threshold", 40);
        cfg.set("pattern.chunk-machine-threshold", 60);
        cfg.set("pattern.chunk-disable-threshold", 100);
        cfg.set("pattern.chunk-scan-cooldown-ms", 5000);

        cfg.set("pattern.chunk-disable-time-ms", 5000);
        cfg.set("pattern.chunk-decay-rate", 1);

        cfg.set("pattern.scan-max-y", 320);

        cfg.set("pattern.weights.repeater", 2);
        cfg.set("pattern.weights.observer", 3);
        cfg.set("pattern.weights.piston", 2);

        cfg.set("physics.threshold", 50);
        cfg.set("physics.decay-rate", 1);

        cfg.set("pistons.min-delay-ms", 80);
        cfg.set("pistons.throttle-chance", 0.35);

        cfg.set("performance.max-updates-per-tick", 45);

        // Failures while setting the header or saving are only printed, so enabling continues and
        // read falls back to the coded defaults.
        try {

cfg.options().setHeader(List.of(
        "====================================",
        " RedstoneGuard Configuration",
        "====================================",
        "",
        " Pattern-based anti-lag update",
        "",
        " WARNING LEVELS:",
        " - warning: suspicious activity",
        " - machine: detected redstone machine",
        " - disable: chunk shutdown",
        "",
        " Higher values = more redstone allowed",
        " Lower values = stricter protection",
        "",
        "===================================="
));

            cfg.save(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each default here matches the one written by create, so a missing key and a fresh file give
     * the same values.
     */
    private void read() {

        allowRedstone = cfg.getBoolean("redstone.allow-redstone", true);
        allowClocks = cfg.getBoolean("redstone.allow-clocks", true);

        debug = cfg.getBoolean("debug", false);

        chunkWarningThreshold = cfg.getInt("pattern.chunk-warning-threshold", 40);
        chunkMachineThreshold = cfg.getInt("pattern.chunk-machine-threshold", 60);
        chunkDisableThreshold = cfg.getInt("pattern.chunk-disable-threshold", 100);

        chunkScanCooldownMs = cfg.getInt("pattern.chunk-scan-cooldown-ms", 5000);

        chunkDisableTimeMs = cfg.getInt("pattern.chunk-disable-time-ms", 5000);
        chunkDecayRate = cfg.getInt("pattern.chunk-decay-rate", 1);

        scanMaxY = cfg.getInt("pattern.scan-max-y", 320);

        repeaterWeight = cfg.getInt("pattern.weights.repeater", 2);
        observerWeight = cfg.getInt("pattern.weights.observer", 3);
        pistonWeight = cfg.getInt("pattern.weights.piston", 2);

        physicsThreshold = cfg.getInt("physics.threshold", 50);
        physicsDecayRate = cfg.getInt("physics.decay-rate", 1);

        pistonMinDelayMs = cfg.getInt("pistons.min-delay-ms", 80);
        pistonThrottleChance = cfg.getDouble("pistons.throttle-chance", 0.35);

        maxUpdatesPerTick = cfg.getInt("performance.max-updates-per-tick", 45);
    }
}
