// Stand-in for a Minecraft server, not its real code: loads plug-ins, ticks, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs in a server folder: plug-ins come from plugins/*.jar and keep their data in plugins/NAME/.
 * Everything it prints, console messages, the log and "[to NAME] text" for a player, is also kept
 * in {@link #output}.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    public final List<String> output = new CopyOnWriteArrayList<>();
    public final StandInWorld world = new StandInWorld();

    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private long currentTick;
    private boolean running = true;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // End of input stops the server like "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (server.running) {
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                try {
                    server.console(line);
                } catch (RuntimeException exception) {
                    server.out("Error: " + exception);
                }
            }
            server.tick();
            Thread.sleep(50L);
        }
        System.exit(0);
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it.
     */
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger(description.getName()));
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * Runs one console line, as the README lists them.
     */
    public void console(String line) {
        String[] words = line.split(" ", -1);
        String[] rest = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        switch (words[0]) {
            case "join" -> players.put(words[1], new StandInPlayer(words[1], new HashSet<>(Arrays.asList(rest))));
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1]);
            }
            case "walk" -> ((StandInPlayer) player(words[1])).location = location(rest);
            case "tp" -> player(words[1]).teleport(location(rest), PlayerTeleportEvent.TeleportCause.COMMAND);
            case "as" -> dispatch(player(words[1]), rest);
            case "tab" -> {
                CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                out(String.valueOf(command(rest[0]).tabComplete(sender, rest[0], Arrays.copyOfRange(rest, 1, rest.length))));
            }
            case "biome" -> world.paint(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]), Objects.requireNonNull(StandInWorld.BIOMES.get(NamespacedKey.fromString(words[5])), "unknown biome"));
            case "block" -> world.setType(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Material.valueOf(words[4].toUpperCase()));
            case "where" -> {
                Location location = player(words[1]).getLocation();
                out(words[1] + " at " + location.getX() + " " + location.getY() + " " + location.getZ() + " in "
                        + location.getBlock().getBiome().getKey());
            }
            case "stop" -> {
                running = false;
                plugins.forEach(plugin -> plugin.setEnabled(false));
            }
            default -> dispatch(console, words);
        }
    }

    /**
     * One server tick: runs every task that is due.
     */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.nextTick <= currentTick) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
                task.runnable.run();
            }
        }
    }

    public Player player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    public void out(String line) {
        System.out.println(line);
        output.add(line);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /**
     * Hands the event to each handler whose parameter takes it, skipping cancelled events where the
     * handler ignores them.
     */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            boolean skipCancelled = method.getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (method.getParameterTypes()[0].isInstance(event) && !skipCancelled) {
                try {
                    method.invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception);
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Keyed> Registry<T> getRegistry(Class<T> tClass) {
        return tClass == Biome.class ? (Registry<T>) StandInWorld.BIOME_REGISTRY : null;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            out("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String name) {
        return Objects.requireNonNull(commands.get(name), "unknown command " + name);
    }

    private Location location(String[] xyz) {
        return new Location(world, Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() != null ? " " + record.getThrown() : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    private final class StandInPlayer implements Player {
        private final String name;
        private final Set<String> permissions;
        private Location location = world.getSpawnLocation();

        private StandInPlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            out("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Fires PlayerTeleportEvent and moves the player to where the event ends, unless it is cancelled.
         */
        @Override
        public boolean teleport(Location destination, PlayerTeleportEvent.TeleportCause cause) {
            PlayerTeleportEvent event = new PlayerTeleportEvent(this, destination);
            callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            location = event.getTo();
            return true;
        }
    }
}
