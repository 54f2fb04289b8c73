// Stand-in for the Minecraft server (not a game server): its console. It loads every jar in ./plugins,
// ticks 20 times a second and takes console lines, one a tick, on that same thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Loads every jar in ./plugins, then loops on the main thread: each pass takes at most one queued
 * console line, hands it to run and ticks the server once, with passes paced 50 ms apart; a daemon
 * thread fills the queue from standard input and adds stop when input ends, after which the
 * plugins are disabled and the JVM exits.
 */
public final class Main {
    private static final String HELP = String.join("\n",
            "Console lines:",
            "  <command line>                      e.g. rccd list, run as the console",
            "  as <player> <command line>          the same, sent by that player",
            "  tab <command line>                  what the tab completer offers for the last word",
            "  join <player> [op] | quit <player>",
            "  give|offhand <player> <material> [amount] [enchantment...]",
            "  slot <player> | hand <player> up|down",
            "  click <player> right|left [block] [off]",
            "  eat <player> | hit <player> | move <player> <dy> [<dx> <dz>]",
            "  water <player> on|off | weather storm|clear | gamemode <player> survival|creative|spectator",
            "  stop");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.loadPlugin(jar);
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Done. Type a console line, or stop.");
        long nextTick = System.nanoTime();
        for (String line = lines.poll(); line == null || !line.trim().equals("stop"); line = lines.poll()) {
            if (line != null && !line.isBlank()) {
                try {
                    run(server, line.trim().split(" +"), line.stripLeading());
                } catch (RuntimeException e) {
                    System.out.println("Could not run that line (" + e.getMessage() + ").\n" + HELP);
                }
            }
            server.tick(1);
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        server.disablePlugins();
        System.exit(0);
    }

    private static void run(Server server, String[] words, String line) {
        switch (words[0]) {
            case "as" -> {
                if (!server.dispatchCommand(player(server, words, 1), line.trim().split(" +", 3)[2])) {
                    System.out.println(HELP);
                }
            }
            case "tab" -> System.out.println(server.tabComplete(server.getConsoleSender(), line.substring(4)));
            case "join" -> {
                Player player = server.join(words[1], words.length > 2 && words[2].equals("op"));
                System.out.println(player.getName() + " joined" + (player.isOp() ? " as op" : ""));
            }
            case "quit" -> {
                server.quit(player(server, words, 1));
                System.out.println(words[1] + " left");
            }
            case "give", "offhand" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                for (String name : Arrays.copyOfRange(words, Math.min(4, words.length), words.length)) {
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase()));
                    if (enchantment == null) {
                        throw new IllegalArgumentException("No enchantment " + name);
                    }
                    item.addEnchantment(enchantment, 1);
                }
                boolean off = words[0].equals("offhand");
                player(server, words, 1).getInventory().setItem(off ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND, item);
                System.out.println(words[1] + " holds " + item + (off ? " in the off hand" : ""));
            }
            case "slot" -> {
                server.changeSlot(player(server, words, 1));
                System.out.println(words[1] + " changed slot");
            }
            case "click" -> {
                Player player = player(server, words, 1);
                boolean block = Arrays.asList(words).contains("block");
                EquipmentSlot hand = Arrays.asList(words).contains("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
                Action action = words[2].equals("left")
                        ? (block ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR)
                        : (block ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR);
                PlayerInteractEvent event = server.click(player, action, hand);
                System.out.println(action + (event.isCancelled() ? " cancelled" : " done, use of the item: " + event.useItemInHand())
                        + "; in hand: " + player.getInventory().getItem(hand));
            }
            case "eat" -> {
                Player player = player(server, words, 1);
                boolean cancelled = server.eat(player).isCancelled();
                System.out.println((cancelled ? "eating cancelled" : "eaten") + "; in hand: " + player.getInventory().getItemInMainHand());
            }
            case "hit" -> System.out.println(server.hit(player(server, words, 1)).isCancelled() ? "hit cancelled" : "hit landed");
            case "move" -> {
                Player player = player(server, words, 1);
                double dx = words.length > 4 ? Double.parseDouble(words[3]) : 0;
                double dz = words.length > 4 ? Double.parseDouble(words[4]) : 0;
                boolean cancelled = server.move(player, dx, Double.parseDouble(words[2]), dz).isCancelled();
                System.out.println((cancelled ? "move cancelled" : "moved") + "; y = " + player.getLocation().getY());
            }
            case "hand" -> {
                player(server, words, 1).setHandRaised(words[2].equals("up"));
                System.out.println(words[1] + (words[2].equals("up") ? " holds the item in use" : " lets go of the item"));
            }
            case "water" -> {
                player(server, words, 1).setInWater(words[2].equals("on"));
                System.out.println(words[1] + (words[2].equals("on") ? " is in water" : " is out of water"));
            }
            case "weather" -> {
                server.getWorld().setStorm(words[1].equals("storm"));
                server.getWorld().setThundering(words[1].equals("storm"));
                System.out.println("weather: " + (server.getWorld().hasStorm() ? "storm" : "clear"));
            }
            case "gamemode" -> {
                player(server, words, 1).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                System.out.println(words[1] + " is in " + words[2]);
            }
            default -> {
                if (!server.dispatchCommand(server.getConsoleSender(), line)) {
                    System.out.println(HELP);
                }
            }
        }
    }

    private static Player player(Server server, String[] words, int index) {
        Player player = index < words.length ? server.getPlayer(words[index]) : null;
        if (player == null) {
            throw new IllegalArgumentException("no such player online");
        }
        return player;
    }
}
