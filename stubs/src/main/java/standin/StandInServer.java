// Stand-in for a Paper server, not the real one: it loads plug-ins, calls their event handlers,
// runs the global region scheduler's tasks on tick() and is the console (standard output).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, GlobalRegionScheduler, CommandSender {

    public final StandInWorld world = new StandInWorld();

    private final File folder;
    private final long started = System.nanoTime();
    private final Deque<Long> tickTimes = new ArrayDeque<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private long currentTick;

    private record Handler(EventHandler annotation, Method method, Listener listener) {
    }

    private static final class Task implements ScheduledTask {

        private Consumer<ScheduledTask> action;
        private long period;
        private long next;
    }

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml from the loader, creates the main class with plugins/NAME as its data
     * folder and enables it.
     */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach(
                (command, spec) -> own.put(command,
                        new PluginCommand(command, (String) spec.getOrDefault("usage", "/<command>"))));
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), own);
        plugin.onEnable();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found, and the plugin is not checked;
        // Bukkit also registers the listener's non-public handlers and throws when the plugin is
        // not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(annotation, method, listener));
            }
        }
        handlers.sort(Comparator.comparing((Handler handler) -> handler.annotation().priority()));
    }

    /**
     * Calls the matching handlers in priority order; those with ignoreCancelled skip a cancelled
     * event.
     */
    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A failing handler ends the dispatch with this exception, whereas Bukkit logs the
                // error and goes on with the remaining handlers.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task,
                                        long initialDelayTicks, long periodTicks) {
        // Delay, period and plugin go unchecked here, while Paper throws for a delay or period
        // under one tick.
        Task scheduled = new Task();
        scheduled.action = task;
        scheduled.period = periodTicks;
        scheduled.next = currentTick + initialDelayTicks;
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Runs every task that is due, then keeps the tick's time for getTPS().
     */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.next <= currentTick) {
                task.next += task.period;
                task.action.accept(task);
            }
        }
        long now = System.nanoTime();
        tickTimes.addLast(now);
        while (now - tickTimes.getFirst() > 900e9) {
            tickTimes.removeFirst();
        }
    }

    /**
     * Ticks run in each window divided by the seconds it covers, at most those since the start.
     */
    @Override
    public double[] getTPS() {
        long now = System.nanoTime();
        int[] windows = {60, 300, 900};
        double[] tps = new double[windows.length];
        for (int i = 0; i < windows.length; i++) {
            double seconds = Math.min(windows[i], (now - started) / 1e9);
            tps[i] = tickTimes.stream().filter(time -> now - time <= seconds * 1e9).count() / seconds;
        }
        return tps;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        // The lookup is exact and case-sensitive and knows no aliases, unlike the server's command
        // map.
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    /**
     * Loads plugins/*.jar from the working folder, then reads console lines until "stop".
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    StandInServer.class.getClassLoader()));
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.console(line.trim().split("\\s+"), line);
            } catch (RuntimeException e) {
                server.sendMessage(e.toString());
            }
        }
    }

    private void console(String[] words, String line) {
        switch (words[0]) {
            case "set" -> block(words).setType(Material.valueOf(words[4]));
            case "redstone" -> {
                BlockRedstoneEvent event = new BlockRedstoneEvent(block(words),
                        Integer.parseInt(words[4]), Integer.parseInt(words[5]));
                callEvent(event);
                sendMessage("current " + event.getNewCurrent());
            }
            case "physics" -> {
                BlockPhysicsEvent event = new BlockPhysicsEvent(block(words));
                callEvent(event);
                sendMessage(event.isCancelled() ? "cancelled" : "passed");
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    tick();
                }
            }
            default -> dispatchCommand(this, line);
        }
    }

    private Block block(String[] words) {
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                Integer.parseInt(words[3]));
    }
}
