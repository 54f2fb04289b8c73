package me.syvivik.rCCooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Прослушиватель событий использования предметов
 */
public class ItemUseListener implements Listener {
    
    private final Plugin plugin;
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final LanguageManager languageManager;
    
    // Для отслеживания рывка при riptide
    private final Map<UUID, RiptideHoldInfo> riptideHoldPlayers = new HashMap<>();
    
    // Для защиты от спама сообщений о кулдауне
    private final Map<UUID, Long> lastCooldownMessageTime = new HashMap<>();
    /**
     * Shared by item, enchantment and weapon messages, so a player gets at most one cooldown
     * message every 3000 ms, whichever kind it is.
     */
    private static final long COOLDOWN_MESSAGE_DELAY = 3000; // 3 секунды в миллисекундах
    
    public ItemUseListener(Plugin plugin, ConfigManager configManager, CooldownManager cooldownManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.cooldownManager = cooldownManager;
        this.languageManager = languageManager;
    }
    
    /**
     * Проверяет, можно ли отправить сообщение о кулдауне (защита от спама)
     */
    private boolean canSendCooldownMessage(Player player) {
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        Long lastMessageTime = lastCooldownMessageTime.get(playerId);
        
        // The first message for a player is always sent. The timestamp moves only when a message
        // is actually sent, so suppressed attempts do not stretch the quiet window. For example,
        // sent at 0 ms, suppressed at 2999 ms, sent again at 3000 ms.
        if (lastMessageTime == null || currentTime - lastMessageTime >= COOLDOWN_MESSAGE_DELAY) {
            lastCooldownMessageTime.put(playerId, currentTime);
            return true;
        }
        
        return false;
    }
    
    /**
     * Информация о riptide для отслеживания
     */
    private static class RiptideHoldInfo {
        final String enchantmentId;
        final Material material;
        final EquipmentSlot hand;
        final int cooldownSeconds;
        final double initialY;
        
        RiptideHoldInfo(String enchantmentId, Material material, EquipmentSlot hand, int cooldownSeconds, double initialY) {
            this.enchantmentId = enchantmentId;
            this.material = material;
            this.hand = hand;
            this.cooldownSeconds = cooldownSeconds;
            this.initialY = initialY;
        }
    }
    
    /**
     * Проверяет, есть ли на предмете зачарование из конфига, и возвращает информацию о нем
     */
    private ConfigManager.EnchantmentCooldown getEnchantmentCooldownFromItem(ItemStack item) {
        // Returns the first configured enchantment in the map's iteration order. An item carrying
        // several configured enchantments is governed by only one of them. Items without meta give
        // null.
        if (item != null && item.hasItemMeta()) {
            Map<Enchantment, Integer> enchantments = item.getEnchantments();
            
            // Проверяем все зачарования на предмете
            for (Enchantment enchantment : enchantments.keySet()) {
                ConfigManager.EnchantmentCooldown enchantmentCooldown = configManager.getEnchantmentCooldown(enchantment);
                if (enchantmentCooldown != null) {
                    return enchantmentCooldown;
                }
            }
        }
        return null;
    }
    
    /**
     * Обработчик взаимодействия с блоками и предметами
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // HIGH-priority check phase. It only blocks actions that are on cooldown and never starts
        // a cooldown; starting happens at MONITOR, after other plugins have decided.
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        // A configured enchantment takes precedence: the material's item config is used only when
        // the item has no configured enchantment.
        ConfigManager.EnchantmentCooldown enchantmentCooldown = getEnchantmentCooldownFromItem(item);
        
        // Зачарование
        if (enchantmentCooldown != null) {
            ConfigManager.ClickType clickType = enchantmentCooldown.getClickType();
            // A PHYSICAL action is neither left nor right. It passes only when the click type is
            // something other than RIGHT_CLICK or LEFT_CLICK, since that puts no restriction on
            // the action.
            boolean isRightClick = event.getAction() == Action.RIGHT_CLICK_AIR || 
                                 event.getAction() == Action.RIGHT_CLICK_BLOCK;
            boolean isLeftClick = event.getAction() == Action.LEFT_CLICK_AIR || 
                                event.getAction() == Action.LEFT_CLICK_BLOCK;
            
            // Проверяем, соответствует ли тип клика в конфиге
            
            if (clickType == ConfigManager.ClickType.RIGHT_CLICK && !isRightClick) {
                return;
            }
            if (clickType == ConfigManager.ClickType.LEFT_CLICK && !isLeftClick) {
                return;
            }
            
            // The "enchantment:" prefix keeps these ids apart from the plain material names used
            // as item ids in the same cooldown manager.
            String enchantmentId = "enchantment:" + enchantmentCooldown.getEnchantment().getKey().getKey();
            
            // Проверяем, является ли это riptide с правым кликом
            String enchantmentKey = enchantmentCooldown.getEnchantment().getKey().getKey();
            // A right-click with riptide is not proof of a launch. So here it is only blocked when
            // on cooldown; the cooldown itself is started by onPlayerMove once a launch is
            // seen.
            if (enchantmentKey.equals("riptide") && isRightClick) {
                // Для riptide не применяем кулдаун здесь, только проверяем
                if (cooldownManager.isOnCooldown(player, enchantmentId)) {
                    long remaining = cooldownManager.getRemainingCooldown(player, enchantmentId);
                    // Rounds up to whole seconds for display: 2500 ms shows 3, 400 ms shows 1, and
                    // an exact 2000 ms also shows 3.
                    long remainingSeconds = (remaining / 1000) + 1;
                    
                    event.setCancelled(true);
                    
                    // Отправляем сообщение только если прошло достаточно времени
                    if (canSendCooldownMessage(player)) {
                        player.sendMessage(languageManager.getMessage("cooldown_enchantment", "seconds", 
                            String.valueOf(remainingSeconds)));
                    }
                    return;
                }
                // Сохраняем информацию для отслеживания рывка
                RiptideHoldInfo holdInfo = new RiptideHoldInfo(enchantmentId, material, event.getHand(),
                                      enchantmentCooldown.getCooldownSeconds(), player.getLocation().getY());
                riptideHoldPlayers.put(player.getUniqueId(), holdInfo);
                // Убираем через 5 секунд, если рывка не было и заряд уже не держат; запись более
                // позднего клика не трогаем
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (!player.isHandRaised()) {
                        riptideHoldPlayers.remove(player.getUniqueId(), holdInfo);
                    }
                }, 100L); // 5 секунд
            } else {
                // Проверяем кулдаун для других зачарований
                if (cooldownManager.isOnCooldown(player, enchantmentId)) {
                    long remaining = cooldownManager.getRemainingCooldown(player, enchantmentId);
                    long remainingSeconds = (remaining / 1000) + 1;
                    
                    event.setCancelled(true);
                    
                    // Отправляем сообщение только если прошло достаточно времени
                    if (canSendCooldownMessage(player)) {
                        player.sendMessage(languageManager.getMessage("cooldown_enchantment", "seconds", 
                            String.valueOf(remainingSeconds)));
                    }
                    return;
                }
            }
        }
        // Предмет из items
        else if (itemCooldown != null) {
            ConfigManager.ClickType clickType = itemCooldown.getClickType();
            boolean isRightClick = event.getAction() == Action.RIGHT_CLICK_AIR || 
                                 event.getAction() == Action.RIGHT_CLICK_BLOCK;
            boolean isLeftClick = event.getAction() == Action.LEFT_CLICK_AIR || 
                                event.getAction() == Action.LEFT_CLICK_BLOCK;
            
            // Проверяем, соответствует ли тип клика в конфиге
            if (clickType == ConfigManager.ClickType.RIGHT_CLICK && !isRightClick) {
                return;
            }
            if (clickType == ConfigManager.ClickType.LEFT_CLICK && !isLeftClick) {
                return;
            }
            
            // Item cooldown ids are the enum name of the material, so every stack of that material
            // shares one cooldown.
            String itemId = material.name();
            
            // Проверяем кулдаун - если на кулдауне, отменяем событие
            if (cooldownManager.isOnCooldown(player, itemId)) {
                long remaining = cooldownManager.getRemainingCooldown(player, itemId);
                long remainingSeconds = (remaining / 1000) + 1;
                
                event.setCancelled(true);
                
                // Отправляем сообщение только если прошло достаточно времени
                if (canSendCooldownMessage(player)) {
                    player.sendMessage(languageManager.getMessage("cooldown_item", "seconds", 
                        String.valueOf(remainingSeconds)));
                }
                return;
            }
            
            // Не применяем кулдаун здесь - он будет применен в monitor обработчике 
            // только если действие фактически выполнилось
        }
    }
    
    /**
     * Обработчик после обработки взаимодействия для установки кулдауна
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteractMonitor(PlayerInteractEvent event) {
        // Проверяем, было ли использование предмета запрещено другими плагинами
        if (event.useItemInHand() == Event.Result.DENY) {
            return;
        }
        
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        ConfigManager.EnchantmentCooldown enchantmentCooldown = getEnchantmentCooldownFromItem(item);
        
        // Зачарование
        if (enchantmentCooldown != null) {
            ConfigManager.ClickType clickType = enchantmentCooldown.getClickType();
            boolean isRightClick = event.getAction() == Action.RIGHT_CLICK_AIR || 
                                 event.getAction() == Action.RIGHT_CLICK_BLOCK;
            boolean isLeftClick = event.getAction() == Action.LEFT_CLICK_AIR || 
                                event.getAction() == Action.LEFT_CLICK_BLOCK;
            
            // Проверяем, соответствует ли тип клика в конфиге
            if (clickType == ConfigManager.ClickType.RIGHT_CLICK && !isRightClick) {
                return;
            }
            if (clickType == ConfigManager.ClickType.LEFT_CLICK && !isLeftClick) {
                return;
            }
            
            String enchantmentId = "enchantment:" + enchantmentCooldown.getEnchantment().getKey().getKey();
            int cooldownSeconds = enchantmentCooldown.getCooldownSeconds();
            
            // Проверяем, не на кулдауне ли уже, и не был ли отменен другими плагинами
            Event.Result useResult = event.useItemInHand();
            if (!cooldownManager.isOnCooldown(player, enchantmentId) && useResult != Event.Result.DENY) {
                // Проверяем, было ли действие выполнено, через небольшую задержку
                Enchantment enchantment = enchantmentCooldown.getEnchantment();
                // After 5 ticks, the cooldown starts only if the hand that clicked still holds the
                // same material with the same enchantment. Switching items in between means no
                // cooldown.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Проверяем еще раз, не применен ли уже кулдаун другим обработчиком
                    if (cooldownManager.isOnCooldown(player, enchantmentId)) {
                        return; // Кулдаун уже применен, не применяем дважды
                    }
                    
                    ItemStack currentItem = player.getInventory().getItem(event.getHand());
                    if (currentItem != null && 
                        currentItem.getType() == material &&
                        currentItem.getEnchantments().containsKey(enchantment)) {
                        
                        // Специальная обработка для riptide - кулдаун будет применен в onPlayerMove
                        String enchantmentKey = enchantment.getKey().getKey();
                        // Riptide is left to onPlayerMove, so a right-click that never launches
                        // the player costs no cooldown.
                        if (enchantmentKey.equals("riptide")) {
                            return; // Не применяем кулдаун здесь для riptide
                        }
                        
                        // Применяем кулдаун, если событие не было запрещено другими плагинами
                        if (useResult == Event.Result.ALLOW || useResult == Event.Result.DEFAULT) {
                            // The manager takes seconds and the native item cooldown takes ticks:
                            // 5 s becomes 100 ticks. The native cooldown covers every item of that
                            // material, not only the enchanted one.
                            cooldownManager.setCooldown(player, enchantmentId, cooldownSeconds);
                            player.setCooldown(material, cooldownSeconds * 20);
                        }
                    }
                }, 5L); // 5 тиков = 0.25 секунды
            }
        }
        // Предмет из items
        else if (itemCooldown != null) {
            ConfigManager.ClickType clickType = itemCooldown.getClickType();
            boolean isRightClick = event.getAction() == Action.RIGHT_CLICK_AIR || 
                                 event.getAction() == Action.RIGHT_CLICK_BLOCK;
            boolean isLeftClick = event.getAction() == Action.LEFT_CLICK_AIR || 
                                event.getAction() == Action.LEFT_CLICK_BLOCK;
            
            // Проверяем, соответствует ли тип клика в конфиге
            if (clickType == ConfigManager.ClickType.RIGHT_CLICK && !isRightClick) {
                return;
            }
            if (clickType == ConfigManager.ClickType.LEFT_CLICK && !isLeftClick) {
                return;
            }
            
            String itemId = material.name();
            int cooldownSeconds = itemCooldown.getCooldownSeconds();
            
            // Применяем кулдаун только если предмет действительно использован (не запрещено другими плагинами)
            if (!cooldownManager.isOnCooldown(player, itemId) && event.useItemInHand() != Event.Result.DENY) {
                // Запоминаем количество, чтобы потом проверить, уменьшилось ли оно
                int itemAmountBefore = item != null ? item.getAmount() : 0;
                
                // Даем небольшую задержку, чтобы убедиться, что действие выполнено
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Проверяем еще раз, не применен ли уже кулдаун
                    if (cooldownManager.isOnCooldown(player, itemId)) {
                        return; // Кулдаун уже применен, не применяем дважды
                    }
                    
                    // Проверяем, что предмет действительно был использован
                    ItemStack currentItem = player.getInventory().getItem(event.getHand());
                    // The hand that clicked is compared by material only; a hand left empty (AIR, 0)
                    // means the last one was used. If the amount did not drop, the cooldown starts
                    // only when some handler explicitly set ALLOW; a DEFAULT result alone starts
                    // nothing here.
                    if (currentItem != null && (currentItem.getType() == material || currentItem.getType() == Material.AIR)) {
                        int itemAmountAfter = currentItem.getAmount();
                        
                        // Количество уменьшилось - предмет использован
                        if (itemAmountAfter < itemAmountBefore) {
                            cooldownManager.setCooldown(player, itemId, cooldownSeconds);
                            player.setCooldown(material, cooldownSeconds * 20);
                            return;
                        }
                    }
                    
                    // Иначе применяем кулдаун, если использование было явно разрешено
                    if (event.useItemInHand() == Event.Result.ALLOW) {
                        cooldownManager.setCooldown(player, itemId, cooldownSeconds);
                        player.setCooldown(material, cooldownSeconds * 20);
                    }
                }, 3L); // 3 тика = 0.15 секунды
            }
        }
    }
    
    /**
     * Обработчик использования еды и зелий
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        
        if (itemCooldown == null) {
            return;
        }
        
        String itemId = material.name();
        
        // Проверяем кулдаун - если на кулдауне, отменяем событие
        if (cooldownManager.isOnCooldown(player, itemId)) {
            long remaining = cooldownManager.getRemainingCooldown(player, itemId);
            long remainingSeconds = (remaining / 1000) + 1;
            
            event.setCancelled(true);
            
            // Отправляем сообщение только если прошло достаточно времени
            if (canSendCooldownMessage(player)) {
                player.sendMessage(languageManager.getMessage("cooldown_item", "seconds", 
                    String.valueOf(remainingSeconds)));
            }
        }
    }
    
    /**
     * Обработчик после потребления предмета для установки кулдауна
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsumeMonitor(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        
        if (itemCooldown == null) {
            return;
        }
        
        String itemId = material.name();
        int cooldownSeconds = itemCooldown.getCooldownSeconds();
        
        // Проверяем, не на кулдауне ли уже
        if (!cooldownManager.isOnCooldown(player, itemId)) {
            cooldownManager.setCooldown(player, itemId, cooldownSeconds);
            // Устанавливаем нативный кулдаун предмета
            player.setCooldown(material, cooldownSeconds * 20);
        }
    }
    
    /**
     * Обработчик атаки (для оружия)
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getDamager();
        ItemStack item = player.getInventory().getItemInMainHand();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        ConfigManager.EnchantmentCooldown enchantmentCooldown = getEnchantmentCooldownFromItem(item);
        
        // Проверяем кулдаун для зачарований (только проверка, не применение)
        if (enchantmentCooldown != null) {
            String enchantmentId = "enchantment:" + enchantmentCooldown.getEnchantment().getKey().getKey();
            
            if (cooldownManager.isOnCooldown(player, enchantmentId)) {
                long remaining = cooldownManager.getRemainingCooldown(player, enchantmentId);
                long remainingSeconds = (remaining / 1000) + 1;
                
                // Cancelling the damage event stops the hit from dealing damage while the cooldown
                // lasts.
                event.setCancelled(true);
                
                // Отправляем сообщение только если прошло достаточно времени
                if (canSendCooldownMessage(player)) {
                    player.sendMessage(languageManager.getMessage("cooldown_enchantment", "seconds", 
                        String.valueOf(remainingSeconds)));
                }
            }
        }
        // Проверяем кулдаун для оружия из items
        else if (itemCooldown != null) {
            String itemId = material.name();
            
            if (cooldownManager.isOnCooldown(player, itemId)) {
                long remaining = cooldownManager.getRemainingCooldown(player, itemId);
                long remainingSeconds = (remaining / 1000) + 1;
                
                event.setCancelled(true);
                
                // Отправляем сообщение только если прошло достаточно времени
                if (canSendCooldownMessage(player)) {
                    player.sendMessage(languageManager.getMessage("cooldown_weapon", "seconds", 
                        String.valueOf(remainingSeconds)));
                }
            }
        }
    }
    
    /**
     * Обработчик после атаки - применяем кулдаун
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntityMonitor(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getDamager();
        ItemStack item = player.getInventory().getItemInMainHand();
        
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        Material material = item.getType();
        ConfigManager.ItemCooldown itemCooldown = configManager.getItemCooldown(material);
        ConfigManager.EnchantmentCooldown enchantmentCooldown = getEnchantmentCooldownFromItem(item);
        
        // Устанавливаем кулдаун для зачарований
        if (enchantmentCooldown != null) {
            String enchantmentId = "enchantment:" + enchantmentCooldown.getEnchantment().getKey().getKey();
            int cooldownSeconds = enchantmentCooldown.getCooldownSeconds();
            
            if (!cooldownManager.isOnCooldown(player, enchantmentId)) {
                cooldownManager.setCooldown(player, enchantmentId, cooldownSeconds);
                player.setCooldown(material, cooldownSeconds * 20);
            }
        }
        // Устанавливаем кулдаун для оружия из items
        else if (itemCooldown != null) {
            String itemId = material.name();
            int cooldownSeconds = itemCooldown.getCooldownSeconds();
            
            if (!cooldownManager.isOnCooldown(player, itemId)) {
                cooldownManager.setCooldown(player, itemId, cooldownSeconds);
                player.setCooldown(material, cooldownSeconds * 20);
            }
        }
    }
    
    /**
     * Обработчик движения игрока для отслеживания riptide
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // Проверяем, отслеживается ли этот игрок для riptide
        RiptideHoldInfo holdInfo = riptideHoldPlayers.get(playerId);
        if (holdInfo == null) {
            return;
        }
        
        // Проверяем, что в руке всё ещё тот же предмет
        ItemStack item = player.getInventory().getItem(holdInfo.hand);
        // Any change of material in that hand ends tracking for good; a new right-click is needed to
        // resume.
        if (item == null || item.getType() != holdInfo.material) {
            riptideHoldPlayers.remove(playerId);
            return;
        }
        
        // Проверяем наличие riptide зачарования
        boolean hasRiptide = false;
        for (Enchantment ench : item.getEnchantments().keySet()) {
            // Matches by key alone, so a riptide enchantment from any namespace counts.
            if (ench.getKey().getKey().equals("riptide")) {
                hasRiptide = true;
                break;
            }
        }
        
        if (!hasRiptide) {
            riptideHoldPlayers.remove(playerId);
            return;
        }
        
        // Проверяем, поднялся ли игрок выше начальной позиции
        double currentY = event.getTo().getY();
        double yDifference = currentY - holdInfo.initialY;
        
        // Проверяем скорость в любом направлении: riptide бросает игрока туда, куда он смотрит
        double velocity = event.getTo().distance(event.getFrom());
        
        // Если игрок движется быстрее, чем обычный прыжок (больше 0.5 блоков в тик)
        if (velocity > 0.5) {
            // Проверяем условия для riptide:
            // 1. Игрок в воде
            // 2. Идет дождь или гроза и игрок на открытом воздухе
            
            boolean inWater = player.isInWater() || 
                            event.getTo().getBlock().getType() == Material.WATER ||
                            event.getTo().getBlock().getType() == Material.WATER_CAULDRON ||
                            event.getFrom().getBlock().getType() == Material.WATER ||
                            event.getFrom().getBlock().getType() == Material.WATER_CAULDRON;
            
            // Sky light 15 at the destination block is the open-air test.
            boolean inRainOrSnow = (player.getWorld().hasStorm() || player.getWorld().isThundering()) &&
                                 event.getTo().getBlock().getLightFromSky() == 15; // На открытом воздухе
            
            // Flying in these modes can move quickly, so a launch must exceed 0.9 blocks per
            // move.
            boolean isCreativeFlight = player.getGameMode() == GameMode.CREATIVE || 
                                      player.getGameMode() == GameMode.SPECTATOR;
            
            // Riptide активируется если:
            // - Игрок в воде и имеет достаточную скорость (в creative/spectator нужна большая скорость)
            // - Игрок в дождю/снеге на открытом воздухе и имеет достаточную скорость (в creative/spectator нужна большая скорость)
            
            boolean isRiptideActivation = false;
            
            if (inWater) {
                // В воде
                isRiptideActivation = velocity > 0.6 && (!isCreativeFlight || velocity > 0.9);
            } else if (inRainOrSnow) {
                // Во время дождя/снега на открытом воздухе
                isRiptideActivation = velocity > 0.7 && (!isCreativeFlight || velocity > 0.9);
            }
            
            if (isRiptideActivation) {
                // Проверяем кулдаун еще раз перед применением
                if (cooldownManager.isOnCooldown(player, holdInfo.enchantmentId)) {
                    riptideHoldPlayers.remove(playerId);
                    return;
                }
                
                // Применяем кулдаун
                cooldownManager.setCooldown(player, holdInfo.enchantmentId, holdInfo.cooldownSeconds);
                // Riptide needs no item to be consumed, so the native cooldown on the material is
                // what greys out the trident for the player.
                player.setCooldown(holdInfo.material, holdInfo.cooldownSeconds * 20);
                
                // Убираем из отслеживаемых
                riptideHoldPlayers.remove(playerId);
            } else {
                // Если игрок в creative/spectator и не в воде/дожде, или не подходит под условия, убираем из отслеживания
                if (isCreativeFlight && !inWater && !inRainOrSnow) {
                    // In creative or spectator, a fast move without water or rain is treated as
                    // flight, not riptide, and tracking stops.
                    riptideHoldPlayers.remove(playerId);
                } else if (velocity < 0.3 && yDifference > 1.0) {
                    // Игрок поднялся, но не быстро - возможно, просто прыжок
                    riptideHoldPlayers.remove(playerId);
                }
            }
        }
    }
    
    /**
     * Обработчик смены слота - убираем игрока из отслеживания riptide
     */
    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        // Any hotbar slot change ends riptide tracking, even one that lands on the same material.
        riptideHoldPlayers.remove(event.getPlayer().getUniqueId());
    }
    
    /**
     * Обработчик выхода игрока - убираем из отслеживания riptide и очищаем данные
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Both maps are keyed by UUID and would otherwise keep entries for players who have left.
        UUID playerId = event.getPlayer().getUniqueId();
        riptideHoldPlayers.remove(playerId);
        lastCooldownMessageTime.remove(playerId);
    }
}
