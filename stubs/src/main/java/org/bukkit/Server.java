// Stand-in for the Minecraft server (not the real server API): the host's part, with no game behind it.
// It loads plug-ins, keeps the players of one flat world, runs their actions as events, dispatches
// commands and runs scheduled tasks tick by tick.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    /** Items that a right-click throws, using one of the stack. */
    private static final Set<Material> THROWN = EnumSet.of(Material.ENDER_PEARL, Material.SNOWBALL, Material.EGG);

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server whose plug-ins keep their data in folder/plugins. */
    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
    }

    /** Loads a plug-in from a jar or a classes folder by its plugin.yml and enables it. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        plugins.add(plugin);
        System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            System.out.println("Disabling " + plugin.getDescription().getName());
            plugin.setEnabled(false);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Advances the clock: each tick runs the tasks that are due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(world, 0, 64, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    /** Runs a command line such as "rccd list"; false when no plug-in has that command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** What the command's tab completer offers for the last word of the line, which may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            return new ArrayList<>();
        }
        String[] args = words.length == 1 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
        return command.tabComplete(sender, words[0], args);
    }

    private PluginCommand findCommand(String name) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(name.toLowerCase());
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    public PlayerInteractEvent click(Player player, Action action) {
        return click(player, action, EquipmentSlot.HAND);
    }

    /** A click with that hand; a right-click that is not denied throws a throwable item. */
    public PlayerInteractEvent click(Player player, Action action, EquipmentSlot hand) {
        ItemStack item = player.getInventory().getItem(hand);
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType() == Material.AIR ? null : item, hand);
        pluginManager.callEvent(event);
        boolean rightClick = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
        if (event.useItemInHand() != Event.Result.DENY && rightClick && THROWN.contains(item.getType())) {
            useOne(player, hand);
        }
        return event;
    }

    /** Eating or drinking the main-hand item; one is used up unless the event is cancelled. */
    public PlayerItemConsumeEvent eat(Player player) {
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, player.getInventory().getItemInMainHand());
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            useOne(player, EquipmentSlot.HAND);
        }
        return event;
    }

    /** The player hits something with the main-hand item; the hit lands unless the event is cancelled. */
    public EntityDamageByEntityEvent hit(Player player) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player);
        pluginManager.callEvent(event);
        return event;
    }

    /** Moves the player dy blocks up (down when negative) unless the event is cancelled. */
    public PlayerMoveEvent move(Player player, double dy) {
        return move(player, 0, dy, 0);
    }

    public PlayerMoveEvent move(Player player, double dx, double dy, double dz) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), player.getLocation().add(dx, dy, dz));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
        return event;
    }

    public void changeSlot(Player player) {
        pluginManager.callEvent(new PlayerItemHeldEvent(player));
    }

    private static void useOne(Player player, EquipmentSlot hand) {
        ItemStack item = player.getInventory().getItem(hand);
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) {
            player.getInventory().setItem(hand, new ItemStack(Material.AIR, 0));
        }
    }

    /** Tasks in tick order; sync ones run on the thread that ticks, async ones on a thread of their own. */
    private static final class TickScheduler implements BukkitScheduler {
        private record Task(long due, long order, Runnable runnable, boolean async) implements BukkitTask {
        }

        private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
        private long currentTick;
        private long order;

        private synchronized BukkitTask schedule(Runnable runnable, long delay, boolean async) {
            Task task = new Task(currentTick + Math.max(1, delay), order++, runnable, async);
            queue.add(task);
            return task;
        }

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return schedule(task, 0, false);
        }

        @Override
        public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
            return schedule(task, delay, false);
        }

        @Override
        public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
            return schedule(task, delay, true);
        }

        void tick() {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                currentTick++;
                while (!queue.isEmpty() && queue.peek().due() <= currentTick) {
                    due.add(queue.poll());
                }
            }
            for (Task task : due) {
                if (task.async()) {
                    Thread thread = new Thread(task.runnable(), "async task");
                    thread.setDaemon(true);
                    thread.start();
                } else {
                    try {
                        task.runnable().run();
                    } catch (RuntimeException e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }
    }
}
