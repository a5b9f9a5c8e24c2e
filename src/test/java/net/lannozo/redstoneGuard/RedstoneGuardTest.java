/*
 * Runs the plug-in inside StandInServer, with a temporary folder as the server folder. All but the
 * last test go through start, which writes an optional config.yml and then loads and enables the
 * plug-in from the test class path. The tests then set blocks, fire redstone and physics events
 * and advance ticks, and read back whether the plug-in cut a signal to 0 or cancelled the physics.
 * Edited configs take effect through "rg reload", and every reply to that command lands in
 * messages. The last test builds SlowdownManager and TpsMonitor directly to check their clamping.
 */
package net.lannozo.redstoneGuard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.lannozo.redstoneGuard.core.ActivityTracker;
import net.lannozo.redstoneGuard.core.SlowdownManager;
import net.lannozo.redstoneGuard.core.TpsMonitor;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads the plug-in into a stand-in server in a new folder, as the server's console does.
 */
class RedstoneGuardTest {

    @TempDir
    File folder;

    private StandInServer server;
    private final List<String> messages = new ArrayList<>();

    /**
     * The file has to exist before load, because loading also enables the plug-in; with null no
     * file is written and the plug-in writes its own default, as the first test checks.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        server = new StandInServer(folder);
        server.load(getClass().getClassLoader());
    }

    private Path configFile() {
        return folder.toPath().resolve("plugins/RedstoneGuard/config.yml");
    }

    /**
     * Overwrites the file that the running plug-in was loaded with, then sends "rg reload" so the
     * new values apply on the same server.
     */
    private void reload(String config) throws Exception {
        Files.writeString(configFile(), config);
        server.dispatchCommand(messages::add, "rg reload");
    }

    /**
     * Returns the current left after the handlers, where 0 means the plug-in cut the signal; x = 0
     * lies in chunk 0 and x = 16 in chunk 1, since a chunk spans 16 blocks.
     */
    private int redstone(int x) {
        BlockRedstoneEvent event = new BlockRedstoneEvent(server.world.getBlockAt(x, 64, 0), 0, 15);
        server.callEvent(event);
        return event.getNewCurrent();
    }

    private boolean cancelsPhysics(int x) {
        BlockPhysicsEvent event = new BlockPhysicsEvent(server.world.getBlockAt(x, 64, 0));
        server.callEvent(event);
        return event.isCancelled();
    }

    private void buildDenseChunk() {       // 32 repeaters in chunk (0, 0): density 64
        // Both rows stay within x 0 to 15 and z 0 to 1, so every repeater lands in chunk (0, 0),
        // the chunk that redstone(0) fires in.
        for (int x = 0; x < 16; x++) {
            server.world.getBlockAt(x, 0, 0).setType(Material.REPEATER);
            server.world.getBlockAt(x, 0, 1).setType(Material.REPEATER);
        }
    }

    @Test
    void startWritesDefaultConfigAndMetricsConfig() throws Exception {
        start(null);

        String config = Files.readString(configFile());
        assertTrue(config.startsWith("# ====================================\n#  RedstoneGuard Configuration\n"));
        assertTrue(config.contains("  chunk-machine-threshold: 60\n"));
        assertTrue(Files.readString(folder.toPath().resolve("plugins/bStats/config.yml")).contains("serverUuid: "));
    }

    @Test
    void reloadAppliesTheEditedFileAndOtherUsesShowTheUsage() throws Exception {
        // The 60000 ms delay keeps the event after the reload within the window of the earlier
        // ones, so only the chance decides.
        start("pistons:\n  throttle-chance: 0\n  min-delay-ms: 60000\n");
        server.world.getBlockAt(0, 64, 0).setType(Material.PISTON);
        assertFalse(cancelsPhysics(0));
        assertFalse(cancelsPhysics(0));

        reload("pistons:\n  throttle-chance: 1.0\n  min-delay-ms: 60000\n");
        assertTrue(cancelsPhysics(0));

        // With anything but the single argument "reload", the executor returns false and the usage
        // "/rg reload" is sent once per call.
        server.dispatchCommand(messages::add, "rg");
        server.dispatchCommand(messages::add, "rg foo");
        assertEquals(List.of("RedstoneGuard config reloaded.", "/rg reload", "/rg reload"), messages);
    }

    @Test
    void denseChunkIsCutOnALaterScanWhileItsNeighbourIsLeftAlone() throws Exception {
        start("pattern:\n  chunk-scan-cooldown-ms: 0\n");
        buildDenseChunk();

        assertEquals(15, redstone(0));  // score 63
        assertEquals(0, redstone(0));   // 63 + 64 - 1 reaches 100
        assertEquals(0, redstone(0));   // disabled, though a new scan would stay under 100
        assertEquals(15, redstone(16));

        reload("redstone:\n  allow-redstone: false\npattern:\n  chunk-scan-cooldown-ms: 0\n");
        assertEquals(15, redstone(0));
    }

    @Test
    void noNewScanWithinTheCooldown() throws Exception {
        start(null);
        buildDenseChunk();

        assertEquals(15, redstone(0));
        assertEquals(15, redstone(0));
    }

    @Test
    void chunkBusyForAHundredTicksCancelsFallingBlocksAndPistons() throws Exception {
        start("pattern:\n  chunk-machine-threshold: 5\n");
        server.world.getBlockAt(0, 64, 0).setType(Material.SAND);
        server.world.getBlockAt(1, 64, 0).setType(Material.PISTON);
        server.world.getBlockAt(2, 64, 0).setType(Material.STONE);

        // Each busy tick fires 5 physics events, which reaches the threshold of 5; after 99 such
        // ticks nothing is cancelled yet, and the 100th turns cancelling on.
        busyTicks(99);
        assertFalse(cancelsPhysics(0));
        busyTicks(1);
        assertTrue(cancelsPhysics(0));
        assertTrue(cancelsPhysics(1));
        // Stone is neither a falling block nor a piston, so its physics passes even in the busy
        // chunk.
        assertFalse(cancelsPhysics(2));

        server.tick();                  // 3 events, under the threshold of 5
        assertFalse(cancelsPhysics(0));
    }

    private void busyTicks(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            for (int i = 0; i < 5; i++) {
                cancelsPhysics(2);
            }
            server.tick();
        }
    }

    @Test
    void existingConfigIsKeptAndPistonRepeatsAreThrottledPerPosition() throws Exception {
        String config = "pistons:\n  throttle-chance: 1.0\n";
        start(config);
        // The existing file stays byte for byte, with no defaults added.
        assertEquals(config, Files.readString(configFile()));
        server.world.getBlockAt(0, 64, 0).setType(Material.PISTON);
        server.world.getBlockAt(1, 64, 0).setType(Material.STICKY_PISTON);

        assertFalse(cancelsPhysics(0));
        assertTrue(cancelsPhysics(0));  // within the default 80 ms
        // The sticky piston at x = 1 is tracked apart from the piston at x = 0, so its first event
        // passes.
        assertFalse(cancelsPhysics(1));
    }

    @Test
    void machineScoreNeverDropsBelowZeroAndTpsIsClamped() throws Exception {
        // The server is only constructed, not loaded; that sets Bukkit's server and supplies
        // tick() for the TPS check below.
        server = new StandInServer(folder);
        Chunk chunk = server.world.getBlockAt(0, 0, 0).getChunk();
        SlowdownManager slowdown = new SlowdownManager(new ActivityTracker(), null);
        slowdown.modifyMachineScore(chunk, 3);
        // 3 - 5 would give -2, but the score stops at 0.
        slowdown.modifyMachineScore(chunk, -5);
        assertEquals(0, slowdown.getMachineScore(chunk));

        TpsMonitor tps = new TpsMonitor();
        Thread.sleep(20);
        tps.update();                   // no tick yet: 0 TPS
        assertEquals(1.0, tps.getTps());
        for (int i = 0; i < 100; i++) {
            server.tick();
        }
        tps.update();                   // 100 ticks within moments
        // 100 ticks within a few milliseconds is far above 20 per second, so 20.0 is the upper
        // clamp.
        assertEquals(20.0, tps.getTps());
    }
}
