package me.syvivik.rCCooldown;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Сообщения плагина из lang/<language>.yml в папке плагина
 */
public class LanguageManager {
    
    private static final String DEFAULT_LANGUAGE = "ru";
    
    private final RCCooldown plugin;
    private FileConfiguration messages;
    
    public LanguageManager(RCCooldown plugin) {
        this.plugin = plugin;
        reload();
    }
    
    /**
     * Читает настройку language из config.yml и загружает её файл; файл из jar копируется в папку
     * плагина, только если его там ещё нет, так что правки на диске сохраняются.
     */
    public void reload() {
        String language = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        File file = saveLanguageFile(language);
        if (file == null) {
            plugin.getLogger().warning("Языковой файл lang/" + language + ".yml не найден, используется " + DEFAULT_LANGUAGE);
            file = saveLanguageFile(DEFAULT_LANGUAGE);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }
    
    private File saveLanguageFile(String language) {
        String path = "lang/" + language + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try {
                plugin.saveResource(path, false);
            } catch (IllegalArgumentException e) {
                // Такого языка нет в jar
                return null;
            }
        }
        return file;
    }
    
    /**
     * Текст сообщения с подстановками: пары имя/значение заменяют {имя}, например
     * getMessage("cooldown_item", "seconds", "5"). Неизвестный ключ возвращается как есть.
     */
    public String getMessage(String key, String... placeholders) {
        String message = messages.getString(key, key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return message;
    }
}
