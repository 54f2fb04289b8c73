/*
 * Exercises the plugin end to end. Each test builds a fresh server in a temporary folder, loads
 * the compiled plugin from target/classes and joins an operator named Admin. It then drives
 * commands, clicks, hits, eating, movement and ticks while checking chat messages, item cooldowns
 * in ticks, files under plugins/RCCooldown and captured log lines. Expectations follow the shipped
 * defaults: ender pearl 10 s, golden apple 30 s and riptide 15 s, all on right click, with Russian
 * messages and an empty update URL.
 */
package me.syvivik.rCCooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The plugin loaded from target/classes by the stand-in server, as a server loads it. */
class RCCooldownTest {
    /**
     * JUnit gives each test a new empty directory, so every test starts from freshly copied
     * default files.
     */
    @TempDir
    Path folder;
    Server server;
    RCCooldown plugin;
    Player admin;
    final List<String> log = new ArrayList<>();
    /**
     * Stores log records as "LEVEL message" strings; the lock is there because the asynchronous
     * update check may log from another thread.
     */
    final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            synchronized (log) {
                log.add(record.getLevel() + " " + record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void start() throws Exception {
        // The bStats config is created disabled before the plugin loads; the first test checks
        // that a serverUuid entry is still added to it.
        Files.createDirectories(folder.resolve("plugins/bStats"));
        Files.writeString(folder.resolve("plugins/bStats/config.yml"), "enabled: false\n");
        server = new Server(folder.toFile());
        // Loads the compiled classes, so the project must be built before these tests run.
        plugin = (RCCooldown) server.loadPlugin(new File("target/classes"));
        plugin.getLogger().addHandler(logHandler);
        // Admin joins with the flag the tests use for operators; players joined with false are
        // refused the command.
        admin = server.join("Admin", true);
    }

    @AfterEach
    void stop() {
        // Disabling before removing the handler lets the unload message still be captured.
        server.disablePlugins();
        plugin.getLogger().removeHandler(logHandler);
    }

    private List<String> run(Player sender, String commandLine) {
        // Returns only this command's replies by slicing the sender's history from its size before
        // dispatch; copying detaches the result from the live list.
        int before = sender.getMessages().size();
        server.dispatchCommand(sender, commandLine);
        return new ArrayList<>(sender.getMessages().subList(before, sender.getMessages().size()));
    }

    private String list() {
        return String.join("\n", run(admin, "rccd list"));
    }

    private Path dataFile(String name) {
        return folder.resolve("plugins/RCCooldown/" + name);
    }

    private void editConfig(String from, String to) throws Exception {
        // Plain text replacement: if the from text is absent, the file is rewritten unchanged and
        // the edit has no effect.
        Files.writeString(dataFile("config.yml"), Files.readString(dataFile("config.yml")).replace(from, to));
    }

    private static Player hold(Player player, Material material, int amount, Enchantment... enchantments) {
        ItemStack item = new ItemStack(material, amount);
        for (Enchantment enchantment : enchantments) {
            // Every enchantment is added at level 1.
            item.addEnchantment(enchantment, 1);
        }
        player.getInventory().setItemInMainHand(item);
        return player;
    }

    /** That stack in the off hand, a sword in the main hand. */
    private static Player holdOff(Player player, Material material, Enchantment... enchantments) {
        // The stack is built in the main hand via hold and copied to the off hand, then the main
        // hand is replaced by a sword, so only the off hand carries the tested item.
        player.getInventory().setItem(EquipmentSlot.OFF_HAND, hold(player, material, 16, enchantments).getInventory().getItemInMainHand());
        return hold(player, Material.DIAMOND_SWORD, 1);
    }

    private static String lastMessage(Player player) {
        // Null rather than an exception when the player has received nothing.
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }

    private boolean rightClick(Player player) {
        // A cancelled interaction is how these tests detect an active cooldown.
        return server.click(player, Action.RIGHT_CLICK_AIR).isCancelled();
    }

    @Test
    void enableWritesFilesAndRegistersEverythingAndDisableLogs() throws Exception {
        assertTrue(Files.isRegularFile(dataFile("config.yml")));
        assertTrue(Files.isRegularFile(dataFile("lang/ru.yml")));
        assertTrue(Files.readString(folder.resolve("plugins/bStats/config.yml")).contains("serverUuid"));
        assertTrue(list().contains("ENDER_PEARL: 10"));
        // Subcommands arrive in the completer's fixed order, not sorted.
        assertEquals(List.of("reload", "list", "add", "delete"), server.tabComplete(admin, "rccd "));
        hold(admin, Material.ENDER_PEARL, 16);
        server.click(admin, Action.RIGHT_CLICK_AIR);
        server.tick(3);
        // 200 ticks is the 10 s default at 20 ticks per second.
        assertEquals(200, admin.getCooldown(Material.ENDER_PEARL));
        server.disablePlugins();
        assertTrue(log.contains("INFO RC Cooldown плагин выгружен!"));
    }

    @Test
    void reloadRereadsConfigAndMessages() throws Exception {
        // Both the config and the language file are edited on disk, so the reply and list prove
        // reload rereads both.
        editConfig("cooldown: 10", "cooldown: 42");
        Files.writeString(dataFile("lang/ru.yml"), Files.readString(dataFile("lang/ru.yml"))
                .replace("Конфигурация перезагружена.", "Готово."));
        assertEquals(List.of("Готово."), run(admin, "rccd reload"));
        assertTrue(list().contains("ENDER_PEARL: 42 сек., правый клик"));
    }

    @Test
    void listShowsEveryCooldownOrTheEmptyMessage() {
        // Compared as a set so entry order does not matter; header and footer lines are included.
        assertEquals(Set.of("--- Кулдауны ---", "ENDER_PEARL: 10 сек., правый клик", "GOLDEN_APPLE: 30 сек., правый клик",
                "Зачарование riptide: 15 сек., правый клик", "---------------"), new HashSet<>(run(admin, "rccd list")));
        run(admin, "rccd delete ender_pearl");
        run(admin, "rccd delete golden_apple");
        run(admin, "rccd delete riptide");
        // With all three defaults deleted, the whole output is the single empty-list line.
        assertEquals("Кулдауны не настроены.", list());
    }

    @Test
    void addWritesMaterialsAndEnchantmentsToConfigAndMemory() throws Exception {
        assertEquals(List.of("Кулдаун для DIAMOND_SWORD добавлен: 3 сек., left_click"),
                run(admin, "rccd add diamond_sword left_click 3"));
        // fireaspect without the underscore still resolves, and the reply names the key
        // fire_aspect.
        assertEquals(List.of("Кулдаун для зачарования fire_aspect добавлен: 5 сек., right_click"),
                run(admin, "rccd add fireaspect right_click 5"));
        String config = Files.readString(dataFile("config.yml"));
        // Materials are stored under their upper-case name, enchantments under enchantment:<key>.
        assertTrue(config.contains("DIAMOND_SWORD:") && config.contains("enchantment:fire_aspect:"));
        assertTrue(list().contains("DIAMOND_SWORD: 3 сек., левый клик"));
        // Reloading proves the additions reached the file, not only memory.
        run(admin, "rccd reload");
        assertTrue(list().contains("DIAMOND_SWORD: 3 сек., левый клик"));
        assertTrue(list().contains("Зачарование fire_aspect: 5 сек., правый клик"));
        // With a lowercase key in the file, adding ender_pearl again must update that entry; the
        // split counts occurrences after upper-casing and expects one.
        editConfig("ENDER_PEARL:", "ender_pearl:");
        run(admin, "rccd reload");
        run(admin, "rccd add ender_pearl right_click 7");
        assertEquals(1, Files.readString(dataFile("config.yml")).toUpperCase().split("ENDER_PEARL:").length - 1, "no second entry");
    }

    @Test
    void addRejectsBadArguments() {
        // Only two arguments after add, so the usage line is the whole reply.
        assertEquals(List.of("Использование: /rccd add <предмет|зачарование> <right_click|left_click> <секунды>"),
                run(admin, "rccd add snowball right_click"));
        assertEquals(List.of("Тип клика должен быть right_click или left_click."), run(admin, "rccd add snowball middle 5"));
        assertEquals(List.of("Неверное число секунд: abc"), run(admin, "rccd add snowball right_click abc"));
        assertEquals(List.of("Кулдаун должен быть больше нуля."), run(admin, "rccd add snowball right_click 0"));
        // An unknown id gets two lines, the error and a line of examples.
        List<String> notFound = run(admin, "rccd add fire-aspect! right_click 5");
        assertEquals("Предмет или зачарование не найдено: fire-aspect!", notFound.get(0));
        assertTrue(notFound.get(1).startsWith("Примеры"));
        // None of the rejected adds left a SNOWBALL entry.
        assertFalse(list().contains("SNOWBALL"));
    }

    @Test
    void deleteRemovesFromConfigAndMemory() throws Exception {
        // A lowercase key in the file, so delete must match keys regardless of case.
        editConfig("GOLDEN_APPLE:", "golden_apple:");
        run(admin, "rccd reload");
        assertEquals(List.of("Кулдаун для GOLDEN_APPLE удалён."), run(admin, "rccd delete golden_apple"));
        assertEquals(List.of("Кулдаун для ENDER_PEARL удалён."), run(admin, "rccd delete ender_pearl"));
        assertEquals(List.of("Кулдаун для зачарования riptide удалён."), run(admin, "rccd delete riptide"));
        String config = Files.readString(dataFile("config.yml"));
        // Checked in both the file and the list, so deletion reaches disk and memory.
        assertFalse(config.contains("ENDER_PEARL") || config.contains("riptide"));
        String list = list();
        assertFalse(list.contains("ENDER_PEARL") || list.contains("riptide"));
    }

    @Test
    void deleteReportsWhatHasNoCooldown() {
        // A known id without a cooldown and an unknown id get different replies.
        assertEquals(List.of("У DIAMOND_SWORD нет кулдауна."), run(admin, "rccd delete diamond_sword"));
        assertEquals(List.of("У зачарования sharpness нет кулдауна."), run(admin, "rccd delete sharpness"));
        assertEquals(List.of("Предмет или зачарование не найдено: nothing"), run(admin, "rccd delete nothing"));
        assertEquals(List.of("Использование: /rccd delete <предмет|зачарование>"), run(admin, "rccd delete"));
    }

    @Test
    void onlyAdminsUseTheCommand() {
        Player player = server.join("Steve", false);
        assertEquals(List.of("У вас нет прав на эту команду."), run(player, "rccd list"));
        // Even with no subcommand a non-admin gets the permission message, so permission is
        // checked before arguments.
        assertEquals(List.of("У вас нет прав на эту команду."), run(player, "rccd"));
        assertEquals(List.of("Использование: /rccd <reload|list|add|delete>"), run(admin, "rccd"));
        assertEquals(List.of("Неизвестная команда. Использование: /rccd <reload|list|add|delete>"), run(admin, "rccd bogus"));
    }

    @Test
    void tabCompletesSubcommandsIdsAndClickTypes() {
        assertEquals(List.of("add"), server.tabComplete(admin, "rccd A"));
        assertEquals(List.of("fire_aspect"), server.tabComplete(admin, "rccd add FIRE"));
        assertEquals(List.of("ender_pearl"), server.tabComplete(admin, "rccd add ender"));
        // Click types are offered for any id, even one with no cooldown.
        assertEquals(List.of("right_click", "left_click"), server.tabComplete(admin, "rccd add egg "));
        // Delete offers exactly the three ids with default cooldowns.
        assertEquals(Set.of("ender_pearl", "golden_apple", "riptide"), new HashSet<>(server.tabComplete(admin, "rccd delete ")));
        assertEquals(List.of(), server.tabComplete(server.join("Steve", false), "rccd "));
    }

    @Test
    void itemCooldownStartsWhenUsedAndCancelsClicks() {
        hold(admin, Material.ENDER_PEARL, 16);
        // The first throw is not cancelled and uses one pearl, 16 to 15.
        assertFalse(rightClick(admin));
        assertEquals(15, admin.getInventory().getItemInMainHand().getAmount());
        server.tick(3);
        assertEquals(200, admin.getCooldown(Material.ENDER_PEARL));
        assertTrue(rightClick(admin));
        // Matched by pattern because the remaining time may show as 10 or 11 depending on timing.
        assertTrue(lastMessage(admin).matches("Предмет на перезарядке: 1[01] сек."), "10 s left, rounded up");
        // The cancelled click consumed no pearl.
        assertEquals(15, admin.getInventory().getItemInMainHand().getAmount());
        // Left click passes because the pearl's cooldown is tied to right click.
        assertFalse(server.click(admin, Action.LEFT_CLICK_AIR).isCancelled());
        Player lefty = holdOff(server.join("Lefty", false), Material.ENDER_PEARL);
        server.click(lefty, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        server.tick(3);
        assertEquals(200, lefty.getCooldown(Material.ENDER_PEARL), "thrown from the off hand");
        // A stack of one empties the hand when thrown, yet the cooldown must still start.
        Player last = hold(server.join("Last", false), Material.ENDER_PEARL, 1);
        rightClick(last);
        server.tick(3);
        assertEquals(200, last.getCooldown(Material.ENDER_PEARL), "the last one thrown");
    }

    @Test
    void itemCooldownNeedsAUseAndEnds() throws Exception {
        run(admin, "rccd add diamond_sword right_click 1");
        hold(admin, Material.DIAMOND_SWORD, 1);
        rightClick(admin);
        server.tick(3);
        // A sword right click neither uses a stack nor sets useItemInHand to ALLOW, so the next
        // click passes.
        assertFalse(rightClick(admin), "no stack used and no ALLOW: no cooldown");
        // A listener forcing ALLOW makes the same click count as a use.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void allow(PlayerInteractEvent event) {
                event.setUseItemInHand(Event.Result.ALLOW);
            }
        }, plugin);
        rightClick(admin);
        server.tick(3);
        assertTrue(rightClick(admin));
        // The wait is real time rather than ticks, because the cooldown end is compared with the
        // clock.
        Thread.sleep(1100);
        assertFalse(rightClick(admin));
    }

    @Test
    void enchantmentCooldownWinsOverTheItemsOwn() {
        run(admin, "rccd add diamond_sword right_click 30");
        run(admin, "rccd add fire_aspect left_click 5");
        hold(admin, Material.DIAMOND_SWORD, 1, Enchantment.FIRE_ASPECT);
        // The left click starts the 5 s fire_aspect cooldown, 100 ticks, instead of the sword's
        // own 30 s right-click one.
        server.click(admin, Action.LEFT_CLICK_BLOCK);
        server.tick(5);
        assertEquals(100, admin.getCooldown(Material.DIAMOND_SWORD));
        assertTrue(server.click(admin, Action.LEFT_CLICK_AIR).isCancelled());
        assertTrue(lastMessage(admin).startsWith("Зачарование на перезарядке: "));
        // Right click passes, so the sword's own right-click cooldown never started.
        assertFalse(rightClick(admin));
    }

    @Test
    void enchantmentCooldownNeedsTheItemStillHeld() {
        run(admin, "rccd add sharpness right_click 5");
        hold(admin, Material.DIAMOND_SWORD, 1, Enchantment.SHARPNESS);
        rightClick(admin);
        server.tick(2);
        // Swapping to an egg two ticks after the click means no enchantment cooldown starts, so
        // the click after re-equipping passes.
        hold(admin, Material.EGG, 1);
        server.tick(3);
        hold(admin, Material.DIAMOND_SWORD, 1, Enchantment.SHARPNESS);
        assertFalse(rightClick(admin));
        Player lefty = holdOff(server.join("Lefty", false), Material.BOW, Enchantment.SHARPNESS);
        server.click(lefty, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        server.tick(5);
        assertEquals(100, lefty.getCooldown(Material.BOW), "held in the off hand");
    }

    private Player tridentHolder(String name) {
        return hold(server.join(name, false), Material.TRIDENT, 1, Enchantment.RIPTIDE);
    }

    @Test
    void riptideLaunchStartsTheCooldown() {
        Player player = tridentHolder("Diver");
        player.setInWater(true);
        // The click alone starts nothing; the cooldown waits for the launch movement.
        assertFalse(rightClick(player));
        server.move(player, 1.0);
        // 300 ticks is the 15 s riptide default.
        assertEquals(300, player.getCooldown(Material.TRIDENT));
        assertTrue(rightClick(player));
        assertTrue(lastMessage(player).startsWith("Зачарование на перезарядке: "));
    }

    @Test
    void riptideLaunchRules() {
        Player storm = tridentHolder("Storm");
        // A storm lets riptide work without water, and every location reports open sky, so the 0.8
        // move counts as a launch.
        server.getWorld().setStorm(true);
        rightClick(storm);
        server.move(storm, 0.8);
        assertEquals(300, storm.getCooldown(Material.TRIDENT), "a storm under open sky");

        Player flier = tridentHolder("Flier");
        flier.setGameMode(GameMode.CREATIVE);
        flier.setInWater(true);
        rightClick(flier);
        server.move(flier, 0.8);
        assertEquals(0, flier.getCooldown(Material.TRIDENT), "creative flight");

        Player jumper = tridentHolder("Jumper");
        jumper.setInWater(true);
        rightClick(jumper);
        // Two moves of 0.42 each stay below a launch, so a normal jump does not count.
        server.move(jumper, 0.42);
        server.move(jumper, 0.42);
        assertEquals(0, jumper.getCooldown(Material.TRIDENT), "a plain jump");

        Player switcher = tridentHolder("Switcher");
        switcher.setInWater(true);
        rightClick(switcher);
        server.changeSlot(switcher);
        server.move(switcher, 1.0);
        assertEquals(0, switcher.getCooldown(Material.TRIDENT), "a slot change stops tracking");

        Player quitter = tridentHolder("Quitter");
        rightClick(quitter);
        server.quit(quitter);
        Player back = tridentHolder("Quitter");
        back.setInWater(true);
        server.move(back, 1.0);
        assertEquals(0, back.getCooldown(Material.TRIDENT), "quitting stops tracking");

        Player late = tridentHolder("Late");
        late.setInWater(true);
        rightClick(late);
        // 100 ticks is 5 s; a move after that is no longer tied to the click.
        server.tick(100);
        server.move(late, 1.0);
        assertEquals(0, late.getCooldown(Material.TRIDENT), "tracking ends after 5 s");

        Player again = tridentHolder("Again");
        again.setInWater(true);
        rightClick(again);
        // The second click at tick 90 restarts the window, so the move at tick 110 is only 20
        // ticks after it.
        server.tick(90);
        rightClick(again);
        server.tick(20);
        server.move(again, 1.0);
        assertEquals(300, again.getCooldown(Material.TRIDENT), "a second click has 5 s of its own");

        Player charger = tridentHolder("Charger");
        charger.setInWater(true);
        rightClick(charger);
        // Keeping the hand raised holds tracking open beyond 100 ticks; the launch is 1.5 straight
        // down.
        charger.setHandRaised(true);
        server.tick(120);
        server.move(charger, 0, -1.5, 0);
        assertEquals(300, charger.getCooldown(Material.TRIDENT), "a charge held past 5 s, then a launch downward");

        Player flat = tridentHolder("Flat");
        flat.setInWater(true);
        rightClick(flat);
        // A horizontal move of 1.5 counts, so launches need not go upward.
        server.move(flat, 1.5, 0, 0);
        assertEquals(300, flat.getCooldown(Material.TRIDENT), "a launch across");

        Player lefty = holdOff(server.join("Lefty", false), Material.TRIDENT, Enchantment.RIPTIDE);
        lefty.setInWater(true);
        server.click(lefty, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        server.move(lefty, 1.0);
        assertEquals(300, lefty.getCooldown(Material.TRIDENT), "a trident in the off hand");
    }

    @Test
    void eatingStartsTheCooldownAndIsCancelledDuringIt() {
        hold(admin, Material.GOLDEN_APPLE, 4);
        assertFalse(server.eat(admin).isCancelled());
        assertEquals(600, admin.getCooldown(Material.GOLDEN_APPLE));
        assertTrue(server.eat(admin).isCancelled());
        assertTrue(lastMessage(admin).startsWith("Предмет на перезарядке: "));
        // Only the first eat consumed an apple, 4 to 3; the cancelled one did not.
        assertEquals(3, admin.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void hitsStartWeaponAndEnchantmentCooldowns() {
        run(admin, "rccd add bow left_click 5");
        hold(admin, Material.BOW, 1);
        // With a left_click cooldown the bow is treated as a weapon: the first hit passes and
        // starts it, the second is cancelled.
        assertFalse(server.hit(admin).isCancelled());
        assertTrue(server.hit(admin).isCancelled());
        assertTrue(lastMessage(admin).startsWith("Оружие на перезарядке: "));

        Player player = hold(server.join("Knight", false), Material.DIAMOND_SWORD, 1, Enchantment.FIRE_ASPECT);
        run(admin, "rccd add fire_aspect left_click 5");
        assertFalse(server.hit(player).isCancelled());
        // The hit puts the 5 s fire_aspect cooldown, 100 ticks, on the sword.
        assertEquals(100, player.getCooldown(Material.DIAMOND_SWORD));
        assertTrue(server.hit(player).isCancelled());
        assertTrue(lastMessage(player).startsWith("Зачарование на перезарядке: "));
    }

    @Test
    void atMostOneCooldownMessageEveryThreeSeconds() {
        run(admin, "rccd add bow left_click 5");
        hold(admin, Material.GOLDEN_APPLE, 4);
        server.eat(admin);
        int before = admin.getMessages().size();
        server.eat(admin);
        server.eat(admin);
        hold(admin, Material.BOW, 1);
        server.hit(admin);
        assertTrue(server.hit(admin).isCancelled());
        // Three cancelled actions on two items, two bites and one hit, yield one message, per the
        // three-second limit.
        assertEquals(before + 1, admin.getMessages().size());
    }

    private HttpServer versionServer(String version) throws Exception {
        // Port 0 lets the system pick a free port, read back later via getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version.txt", exchange -> {
            byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    private void pointUpdateCheckAt(HttpServer http, String path) throws Exception {
        // Depends on the default config holding update_check_url: "" exactly; the reload makes the
        // plugin use the new URL.
        editConfig("update_check_url: \"\"", "update_check_url: http://127.0.0.1:" + http.getAddress().getPort() + path);
        run(admin, "rccd reload");
    }

    @Test
    void opsAreToldOnceOfANewerVersion() throws Exception {
        HttpServer http = versionServer("1.1");
        try {
            pointUpdateCheckAt(http, "/version.txt");
            // The check runs on another thread, so the loop polls by joining Op every 50 ms, up to
            // 100 tries, until a message arrives.
            server.tick(200);
            Player op = null;
            for (int i = 0; i < 100 && (op == null || op.getMessages().isEmpty()); i++) {
                Thread.sleep(50);
                op = server.join("Op", true);
            }
            assertEquals(List.of("Доступна новая версия RCCooldown: 1.1"), op.getMessages());
            // Joining as Op again gets nothing, and a non-operator is never told.
            assertEquals(List.of(), server.join("Op", true).getMessages());
            assertEquals(List.of(), server.join("Steve", false).getMessages());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void updateCheckRules() throws Exception {
        HttpServer http = versionServer("1.0");
        try {
            pointUpdateCheckAt(http, "/version.txt");
            // check is called directly on new checkers, synchronously, instead of waiting for the
            // plugin's own.
            UpdateChecker sameVersion = new UpdateChecker();
            sameVersion.check(plugin);
            // The served 1.0 is not newer than the plugin's version, so nothing is reported.
            assertNull(sameVersion.getLatestVersionIfNewer());

            // A missing path makes the request fail; exactly one warning is expected.
            editConfig("version.txt", "missing");
            run(admin, "rccd reload");
            UpdateChecker failed = new UpdateChecker();
            failed.check(plugin);
            assertNull(failed.getLatestVersionIfNewer());
            assertEquals(1, log.stream().filter(line -> line.startsWith("WARNING Не удалось проверить обновления")).count());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void messagesComeFromTheConfiguredLanguage() throws Exception {
        editConfig("language: ru", "language: en");
        // Switching to en copies lang/en.yml out of the jar and the reply comes in English.
        assertEquals(List.of("Configuration reloaded."), run(admin, "rccd reload"));
        assertTrue(Files.isRegularFile(dataFile("lang/en.yml")));
        editConfig("language: en", "language: de");
        // The unknown language de falls back to ru, with a warning naming de.yml.
        assertEquals(List.of("Конфигурация перезагружена."), run(admin, "rccd reload"));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("WARNING") && line.contains("de.yml")));
    }
}
