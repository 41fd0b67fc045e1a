// Stand-in for the Paper server: loads plug-ins from plugins/ and lets a person act as players on its console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private static final Set<EntityType> TAMEABLE = EnumSet.of(EntityType.WOLF, EntityType.CAT, EntityType.PARROT,
            EntityType.HORSE, EntityType.DONKEY, EntityType.MULE, EntityType.SKELETON_HORSE, EntityType.ZOMBIE_HORSE,
            EntityType.LLAMA, EntityType.TRADER_LLAMA, EntityType.CAMEL);

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    private static class Animal extends Entity implements Tameable {
        private final boolean tamed;

        Animal(EntityType type, Location location, boolean tamed) {
            super(type, location);
            this.tamed = tamed;
        }

        @Override
        public boolean isTamed() {
            return tamed;
        }
    }

    private final File root;
    private final Consumer<String> out;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final File worldList;
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final File userCache;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console;

    /** A server in the folder root, printing every line of output to out. */
    public StandInServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.console = message -> out.accept(plain(message));
        Bukkit.setServer(this);
        Logger rootLogger = Logger.getLogger("");
        for (Handler handler : rootLogger.getHandlers()) rootLogger.removeHandler(handler);
        rootLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String source = record.getLoggerName().equals("Server") ? "" : "[" + record.getLoggerName() + "] ";
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                out.accept(String.format("[%tT %s]: %s%s%s", record.getMillis(), record.getLevel(), source,
                        record.getMessage(), thrown));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        worldList = new File(root, "worlds.txt");
        userCache = new File(root, "usercache.txt");
        for (String line : lines(userCache)) {
            String[] entry = line.split(" ", 2);
            knownNames.put(UUID.fromString(entry[0]), entry[1]);
        }
        for (String name : lines(worldList)) worlds.put(name, new World(name, out));
        world("world");
    }

    public static void main(String[] args) {
        StandInServer server = new StandInServer(new File("."), System.out::println);
        server.loadPlugins();
        server.enablePlugins();
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads each jar in plugins/. */
    public void loadPlugins() {
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in name order and depend or softdepend entries are not read, unlike Paper,
        // which loads a plug-in after those it depends on.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    /** Reads plugin.yml through the loader: its main class, commands and permission defaults. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        // Of the permission defaults read next, only the text is lowercased; Paper also maps forms
        // such as notop or !op to not op, while here any such form falls to the op rule in
        // Player.hasPermission.
        plugin.init(name, new File(new File(root, "plugins"), name), this);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, entry) ->
                commands.put(command, new PluginCommand(command,
                        String.valueOf(entry == null ? "/" + command : entry.getOrDefault("usage", "/" + command)), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, entry) ->
                pluginManager.setPermissionDefault(permission,
                        String.valueOf(entry == null ? "op" : entry.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            logger.info("Enabling " + plugin.getName());
            try {
                pluginManager.enablePlugin(plugin);
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error enabling " + plugin.getName(), e);
                pluginManager.disablePlugin(plugin);
            }
        }
    }

    /** The main thread: a tick every 50 ms, one console line a tick, until stop or the end of input. */
    public void run(BufferedReader in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Console input failed", e);
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            tick();
            String line = lines.poll();
            if (line != null && line.trim().equals("stop")) break;
            if (line != null) handle(line);
            sleepTick();
        }
        stop();
    }

    /** Runs the tasks already due, then disables the plug-ins. */
    public void stop() {
        tick();
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            pluginManager.disablePlugin(plugin);
        }
    }

    public void tick() {
        scheduler.tick();
    }

    /** Carries out one console line, as README.md describes them. */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                // The op flag lives only on the Player object here and is lost at restart, whereas
                // Paper keeps operators in ops.json.
                case "op" -> player(words[1]).setOp(true);
                case "give" -> player(words[1]).getInventory().addItem(new ItemStack(material(words[2])));
                case "wait" -> {
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                        sleepTick();
                        tick();
                    }
                }
                case "explode" -> report(new EntityExplodeEvent(around(block(world("world"), words, 1))));
                case "blockexplode" -> {
                    Block block = block(world("world"), words, 1);
                    report(new BlockExplodeEvent(block, around(block)));
                }
                default -> {
                    if (words[0].startsWith("/")) command(console, line.trim().substring(1));
                    else act(player(words[0]), words, line.stripLeading());
                }
            }
        } catch (RuntimeException e) {
            out.accept("Cannot carry out '" + line.trim() + "': " + e);
        }
    }

    private void act(Player player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            command(player, line.substring(line.indexOf('/') + 1));
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        switch (words[1]) {
            case "tab" -> tab(player, line.substring(line.indexOf(" tab ") + 5));
            case "tp" -> {
                World world = words.length > 5 ? world(words[5]) : player.getWorld();
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                // A teleport in Paper calls PlayerTeleportEvent, which handlers of PlayerMoveEvent
                // do not receive; here a tp is reported as a plain move.
                if (!report(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) player.setLocation(to);
            }
            case "rightclick" -> report(words.length > 2
                    ? new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, block(player.getWorld(), words, 2))
                    : new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, null));
            case "step" -> report(new PlayerInteractEvent(player, Action.PHYSICAL, hand, block(player.getWorld(), words, 2)));
            case "place" -> {
                Material type = material(words[5]);
                Block block = block(player.getWorld(), words, 2);
                // The type changes only after the event goes through, so handlers see the old
                // block; in Paper the block is already placed when BlockPlaceEvent is called, and
                // a cancel puts it back.
                if (!report(new BlockPlaceEvent(block, player)).isCancelled()) block.setType(type);
            }
            case "break" -> {
                Block block = block(player.getWorld(), words, 2);
                // Breaking only sets air here; Paper also drops the block's items.
                if (!report(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR);
            }
            // Neither bucket action changes the block, even when the event goes through, unlike
            // Paper, which moves the liquid.
            case "fill" -> report(new PlayerBucketFillEvent(player, block(player.getWorld(), words, 2)));
            case "empty" -> report(new PlayerBucketEmptyEvent(player, block(player.getWorld(), words, 2)));
            case "ignite" -> report(new BlockIgniteEvent(block(player.getWorld(), words, 2), player));
            case "hit" -> report(new EntityDamageByEntityEvent(player, entity(player.getWorld(), words)));
            case "shoot" -> report(new EntityDamageByEntityEvent(new Projectile(EntityType.ARROW, player.getLocation(), player),
                    entity(player.getWorld(), words)));
            case "use" -> report(new PlayerInteractAtEntityEvent(player, entity(player.getWorld(), words)));
            default -> throw new IllegalArgumentException("no such action: " + words[1]);
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.trim().split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // No check of the command's permission from plugin.yml is made before the executor runs,
        // unlike Paper, which refuses a sender lacking it.
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    /** Completes the last argument of text; a command with no argument yet completes an empty first one. */
    private void tab(Player player, String text) {
        String[] words = text.split(" ", -1);
        String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[]{""};
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        List<String> completions = command == null || command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(player, command, words[0], args);
        // Without a completer, every player's name is offered; Paper's fallback keeps only names
        // that start with the last argument and that the sender can see.
        if (completions == null) completions = players.values().stream().map(Player::getName).toList();
        out.accept("[" + player.getName() + "] (tab) " + String.join(", ", completions));
    }

    private <T extends Event> T report(T event) {
        pluginManager.callEvent(event);
        out.accept(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " went through"));
        return event;
    }

    private Entity entity(World world, String[] words) {
        EntityType type = EntityType.valueOf(words[2].toUpperCase(Locale.ROOT));
        Location location = block(world, words, 3).getLocation();
        return switch (type) {
            case ARMOR_STAND -> new ArmorStand(location);
            case ITEM_FRAME -> new ItemFrame(location);
            case GLOW_ITEM_FRAME -> new GlowItemFrame(location);
            default -> TAMEABLE.contains(type)
                    ? new Animal(type, location, words.length > 6 && words[6].equals("tamed"))
                    : new Entity(type, location);
        };
    }

    /** The 3x3x3 blocks around the centre. */
    private static List<Block> around(Block centre) {
        Location at = centre.getLocation();
        List<Block> blocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    blocks.add(at.getWorld().getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z));
                }
            }
        }
        return blocks;
    }

    private static Block block(World world, String[] words, int from) {
        return world.getBlockAt(number(words[from]), number(words[from + 1]), number(words[from + 2]));
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("no such material: " + name);
        return material;
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    private static void sleepTick() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The player of that name, who joins at 0 64 0 in "world" on first mention. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            // Joining calls no PlayerJoinEvent here, and the player starts at 0 64 0 rather than
            // at the world's spawn as in Paper.
            logger.info(name + " joined the game");
            if (!name.equals(knownNames.put(offlineUuid(name), name))) append(userCache, offlineUuid(name) + " " + name);
            return new Player(name, offlineUuid(name), new Location(world("world"), 0, 64, 0), out);
        });
    }

    /** The world of that name, made on first mention and listed in worlds.txt to be made again at start. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, key -> {
            append(worldList, name);
            return new World(name, out);
        });
    }

    private static List<String> lines(File file) {
        try {
            return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void append(File file, String line) {
        try {
            Files.writeString(file.toPath(), line + System.lineSeparator(), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not write " + file, e);
        }
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public World getWorld(UUID uid) {
        return worlds.values().stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return knownNames.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(name)).findFirst()
                .map(entry -> getOfflinePlayer(entry.getKey())).orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid))
                .<OfflinePlayer>map(player -> player).findFirst().orElseGet(() -> new Offline(uuid, knownNames.get(uuid)));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
