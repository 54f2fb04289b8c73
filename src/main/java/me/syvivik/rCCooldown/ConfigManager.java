/*
 * Loads cooldown rules from the "items" section of the plugin's config.yml into two in-memory
 * maps, one for materials and one for enchantments, and keeps those maps in step when rules are
 * added or removed at runtime. loadConfig clears and rebuilds both maps from the file, and also
 * reloads the language manager when one was given. The add and remove methods edit the live
 * configuration, save it to config.yml and reload it, and only after a successful save do they
 * change the matching map. Keys that start with "enchantment:" become enchantment rules, and every
 * other key is read as a Material name.
 */
package me.syvivik.rCCooldown;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;

public class ConfigManager {
    
    private final RCCooldown plugin;
    private final LanguageManager languageManager;
    /**
     * Holds only entries that were enabled with a positive cooldown at load time, plus any added
     * later through addItem.
     */
    private final Map<Material, ItemCooldown> itemCooldowns;
    /**
     * Keyed by the enchantment key without its namespace, for example "sharpness", so lookups by
     * Enchantment and by plain string use the same key.
     */
    private final Map<String, EnchantmentCooldown> enchantmentCooldowns;
    
    /**
     * Values are read from config strings by upper-casing them, so "left_click" in YAML becomes
     * LEFT_CLICK, and they are written back in lower case.
     */
    public enum ClickType {
        RIGHT_CLICK,
        LEFT_CLICK
    }
    
    /**
     * Immutable rule pairing a material with its cooldown length and the click that triggers it.
     */
    public static class ItemCooldown {
        private final Material material;
        private final int cooldownSeconds;
        private final ClickType clickType;
        
        public ItemCooldown(Material material, int cooldownSeconds, ClickType clickType) {
            this.material = material;
            this.cooldownSeconds = cooldownSeconds;
            this.clickType = clickType;
        }
        
        public Material getMaterial() { return material; }
        public int getCooldownSeconds() { return cooldownSeconds; }
        public ClickType getClickType() { return clickType; }
    }
    
    /**
     * Immutable rule pairing an enchantment with its cooldown length and the click that triggers
     * it.
     */
    public static class EnchantmentCooldown {
        private final Enchantment enchantment;
        private final int cooldownSeconds;
        private final ClickType clickType;
        
        public EnchantmentCooldown(Enchantment enchantment, int cooldownSeconds, ClickType clickType) {
            this.enchantment = enchantment;
            this.cooldownSeconds = cooldownSeconds;
            this.clickType = clickType;
        }
        
        public Enchantment getEnchantment() { return enchantment; }
        public int getCooldownSeconds() { return cooldownSeconds; }
        public ClickType getClickType() { return clickType; }
    }
    
    /**
     * Loads the config at once, so both maps are filled as soon as the object exists;
     * languageManager may be null.
     */
    public ConfigManager(RCCooldown plugin, LanguageManager languageManager) {
        this.plugin = plugin;
        this.languageManager = languageManager;
        this.itemCooldowns = new HashMap<>();
        this.enchantmentCooldowns = new HashMap<>();
        loadConfig();
    }
    
    public void loadConfig() {
        // saveDefaultConfig only writes the bundled file when none exists yet, and reloadConfig
        // then re-reads config.yml from disk, so hand edits are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        
        // Перезагружаем конфиг языков
        if (languageManager != null) {
            languageManager.reload();
        }
        
        // Clearing first makes entries deleted from the file disappear after a reload; if the
        // section is missing, the maps stay empty.
        itemCooldowns.clear();
        enchantmentCooldowns.clear();
        
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        
        if (itemsSection == null) {
            plugin.getLogger().warning("Секция 'items' не найдена в config.yml!");
            return;
        }
        
        plugin.getLogger().info("Начинаем загрузку кулдаунов из конфига. Найдено предметов в конфиге: " + itemsSection.getKeys(false).size());
        
        for (String itemId : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemId);
            if (itemSection == null) {
                plugin.getLogger().warning("Неверный формат для предмета: " + itemId);
                continue;
            }
            
            // A missing "enable" reads as false and a missing "cooldown" reads as 0, so incomplete
            // entries, and entries with a zero or negative cooldown, are skipped without a
            // warning.
            boolean enabled = itemSection.getBoolean("enable", false);
            int cooldown = itemSection.getInt("cooldown", 0);
            
            if (enabled && cooldown > 0) {
                // Проверяем, это зачарование или предмет
                if (itemId.startsWith("enchantment:")) {
                    String enchantmentName = itemId.substring("enchantment:".length());
                    try {
                        // Пробуем NamespacedKey.minecraft()
                        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantmentName.toLowerCase()));
                        if (enchantment == null) {
                            // Если не найдено, ищем по ключу среди всех зачарований
                            for (Enchantment ench : Enchantment.values()) {
                                if (ench.getKey().getKey().equalsIgnoreCase(enchantmentName)) {
                                    enchantment = ench;
                                    break;
                                }
                            }
                        }
                        if (enchantment != null) {
                            // A missing click_type defaults to right_click, and an unrecognised
                            // value logs a warning and also falls back to right_click.
                            String clickTypeStr = itemSection.getString("click_type", "right_click").toLowerCase();
                            ClickType clickType = parseClickType(clickTypeStr, "right_click");
                            // The map key comes from the resolved enchantment, not from the config
                            // text, so "enchantment:SHARPNESS" is stored under "sharpness"; when
                            // two entries resolve to the same key, the one read later replaces the
                            // earlier one.
                            enchantmentCooldowns.put(enchantment.getKey().getKey(), new EnchantmentCooldown(enchantment, cooldown, clickType));
                            plugin.getLogger().info("Загружен кулдаун для зачарования " + enchantmentName + ": " + cooldown + " секунд");
                        } else {
                            plugin.getLogger().warning("Неизвестное зачарование: " + enchantmentName);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("Ошибка при загрузке зачарования " + enchantmentName + ": " + e.getMessage());
                    }
                } else {
                    try {
                        // valueOf needs the exact enum name after upper-casing, so "ender_pearl"
                        // becomes ENDER_PEARL; an unknown name throws IllegalArgumentException,
                        // which is logged and skipped.
                        Material material = Material.valueOf(itemId.toUpperCase());
                        String clickTypeStr = itemSection.getString("click_type", "right_click").toLowerCase();
                        ClickType clickType = parseClickType(clickTypeStr, "right_click");
                        itemCooldowns.put(material, new ItemCooldown(material, cooldown, clickType));
                        plugin.getLogger().info("Загружен кулдаун для " + itemId + ": " + cooldown + " секунд, клик: " + clickType.name());
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Неизвестный ID предмета: " + itemId);
                    }
                }
            }
        }
        
        plugin.getLogger().info("Загружено " + itemCooldowns.size() + " предметов и " + enchantmentCooldowns.size() + " зачарований с кулдауном");
    }
    
    /**
     * loadConfig accepts an item id in any case, so the entry already written for this material is
     * found under its own key; without one, the key is Material.name().
     */
    private String itemKey(ConfigurationSection itemsSection, Material material) {
        return itemsSection.getKeys(false).stream().filter(material.name()::equalsIgnoreCase)
                .findFirst().orElse(material.name());
    }
    
    /**
     * Upper-cases the text to match the enum; defaultValue must itself name a ClickType, or the
     * fallback valueOf throws out of this method.
     */
    private ClickType parseClickType(String clickTypeStr, String defaultValue) {
        try {
            return ClickType.valueOf(clickTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неверный тип клика: " + clickTypeStr + ". Используется " + defaultValue + " по умолчанию.");
            return ClickType.valueOf(defaultValue.toUpperCase());
        }
    }
    
    /**
     * Returns a copy so callers cannot change the internal map, though the ItemCooldown objects
     * inside are shared.
     */
    public Map<Material, ItemCooldown> getItemCooldowns() {
        return new HashMap<>(itemCooldowns);
    }
    
    public Map<String, EnchantmentCooldown> getEnchantmentCooldowns() {
        return new HashMap<>(enchantmentCooldowns);
    }
    
    /**
     * Returns null when the material has no loaded or added rule.
     */
    public ItemCooldown getItemCooldown(Material material) {
        return itemCooldowns.get(material);
    }
    
    /**
     * Drops the namespace to match the keys that loadConfig and addEnchantment store.
     */
    public EnchantmentCooldown getEnchantmentCooldown(Enchantment enchantment) {
        return enchantmentCooldowns.get(enchantment.getKey().getKey());
    }
    
    public EnchantmentCooldown getEnchantmentCooldown(String enchantmentKey) {
        return enchantmentCooldowns.get(enchantmentKey);
    }
    
    /**
     * createSection on an existing key replaces that entry completely; itemKey reuses a key
     * already written in another case, so "ender_pearl" is overwritten instead of gaining a second
     * "ENDER_PEARL" entry.
     */
    public void addItem(Material material, int cooldownSeconds, ClickType clickType) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        
        if (itemsSection == null) {
            itemsSection = config.createSection("items");
        }
        
        String itemId = itemKey(itemsSection, material);
        ConfigurationSection itemSection = itemsSection.createSection(itemId);
        itemSection.set("enable", true);
        itemSection.set("cooldown", cooldownSeconds);
        itemSection.set("click_type", clickType.name().toLowerCase());
        
        // The map changes only after save succeeds; on IOException the modified configuration
        // stays in memory but the map keeps its old rule.
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            config.save(configFile);
            plugin.reloadConfig();
            itemCooldowns.put(material, new ItemCooldown(material, cooldownSeconds, clickType));
            plugin.getLogger().info("Добавлен кулдаун для " + itemId + ": " + cooldownSeconds + " секунд, клик: " + clickType.name());
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка при сохранении конфига: " + e.getMessage());
        }
    }
    
    /**
     * Writes the entry as "enchantment:" followed by the lower-case key path, the same form
     * loadConfig resolves, and replaces any entry under exactly that key.
     */
    public void addEnchantment(Enchantment enchantment, int cooldownSeconds, ClickType clickType) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        
        if (itemsSection == null) {
            itemsSection = config.createSection("items");
        }
        
        String enchantmentKey = enchantment.getKey().getKey();
        String itemId = "enchantment:" + enchantmentKey;
        ConfigurationSection itemSection = itemsSection.createSection(itemId);
        itemSection.set("enable", true);
        itemSection.set("cooldown", cooldownSeconds);
        itemSection.set("click_type", clickType.name().toLowerCase());
        
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            config.save(configFile);
            plugin.reloadConfig();
            // Updated after the save, so a failed write leaves the enchantment map unchanged.
            enchantmentCooldowns.put(enchantmentKey, new EnchantmentCooldown(enchantment, cooldownSeconds, clickType));
            plugin.getLogger().info("Добавлен кулдаун для зачарования " + enchantmentKey + ": " + cooldownSeconds + " секунд");
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка при сохранении конфига: " + e.getMessage());
        }
    }
    
    /**
     * Returns true only when an entry existed and the file was saved; setting the key to null
     * deletes it from the section.
     */
    public boolean removeItem(Material material) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        
        if (itemsSection == null) {
            return false;
        }
        
        String itemId = itemKey(itemsSection, material);
        // When no key matches the material in any case, itemKey returns Material.name(), which is
        // not present, so this returns false.
        if (!itemsSection.contains(itemId)) {
            return false;
        }
        
        itemsSection.set(itemId, null);
        
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            config.save(configFile);
            plugin.reloadConfig();
            itemCooldowns.remove(material);
            plugin.getLogger().info("Удален кулдаун для " + itemId);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка при сохранении конфига: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Looks for the exact key "enchantment:" plus the lower-case key path and returns true only
     * after the deletion is saved to disk.
     */
    public boolean removeEnchantment(Enchantment enchantment) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        
        if (itemsSection == null) {
            return false;
        }
        
        String enchantmentKey = enchantment.getKey().getKey();
        String itemId = "enchantment:" + enchantmentKey;
        
        if (!itemsSection.contains(itemId)) {
            return false;
        }
        
        itemsSection.set(itemId, null);
        
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            config.save(configFile);
            plugin.reloadConfig();
            // Removed only after a successful save, so on IOException the enchantment rule stays
            // active in memory.
            enchantmentCooldowns.remove(enchantmentKey);
            plugin.getLogger().info("Удален кулдаун для зачарования " + enchantmentKey);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка при сохранении конфига: " + e.getMessage());
            return false;
        }
    }
}
