package me.syvivik.rCCooldown;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина RCCooldown
 * Плагин для управления кулдаунами предметов и зачарований
 */
public final class RCCooldown extends JavaPlugin {
    
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private LanguageManager languageManager;
    private UpdateChecker updateChecker;
    
    @Override
    public void onEnable() {
        // Инициализация менеджера языков
        languageManager = new LanguageManager(this);
        
        // Инициализация менеджера конфигурации
        configManager = new ConfigManager(this, languageManager);
        
        // Инициализация менеджера кулдаунов
        cooldownManager = new CooldownManager();
        
        // Инициализация проверяльщика обновлений
        updateChecker = new UpdateChecker();
        
        // Регистрация слушателей событий
        getServer().getPluginManager().registerEvents(new ItemUseListener(this, configManager, cooldownManager, languageManager), this);
        getServer().getPluginManager().registerEvents(new UpdateNotifyListener(updateChecker, languageManager), this);
        
        // Регистрация команд
        getCommand("rccd").setExecutor(new RCCooldownCommand(this, configManager, languageManager));
        getCommand("rccd").setTabCompleter(new RCCooldownTabCompleter(configManager));
        
        // Инициализация bStats
        int pluginId = 30127;
        // Starts bStats metrics reporting for this plugin.
        new Metrics(this, pluginId);
        
        // Асинхронная проверка обновлений через 10 секунд после запуска
        getServer().getScheduler().runTaskLaterAsynchronously(this, () -> {
            // Runs on an asynchronous scheduler thread 200 ticks (10 s at 20 ticks per second)
            // after enabling, so the check does not hold up server ticks.
            updateChecker.check(this);
        }, 200L); // 10 секунд = 200 тиков
        
        getLogger().info("RC Cooldown плагин успешно загружен!");
    }
    
    @Override
    public void onDisable() {
        getLogger().info("RC Cooldown плагин выгружен!");
    }
    
    /**
     * Получить менеджер конфигурации
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    /**
     * Получить менеджер кулдаунов
     */
    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }
    
    /**
     * Получить менеджер языков
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
