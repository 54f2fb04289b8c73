/*
 * Fetches the newest published version string, compares it with the plugin's own version, and
 * tracks which operators were already told. check does the blocking network read and stores both
 * versions in volatile fields, so another thread can read them afterwards. getLatestVersionIfNewer
 * yields a value only after a successful check that found a numerically greater version.
 * shouldNotifyOp and markOpNotified work as a pair: once an operator is marked, they are not
 * offered the notice again.
 */
package me.syvivik.rCCooldown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Проверка обновлений: первая строка ответа по адресу update_check_url — последняя версия.
 * check выполняется в асинхронном потоке, остальные методы — в основном.
 */
public class UpdateChecker {
    
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    
    private volatile String currentVersion;
    private volatile String latestVersion;
    // Операторы, уже получившие уведомление в этом запуске сервера
    private final Set<UUID> notifiedOps = ConcurrentHashMap.newKeySet();
    
    public void check(RCCooldown plugin) {
        String url = plugin.getConfig().getString("update_check_url", "");
        // An empty or absent URL skips the check entirely, leaving both versions unset, so
        // getLatestVersionIfNewer keeps returning null.
        if (url == null || url.isEmpty()) {
            return;
        }
        currentVersion = plugin.getDescription().getVersion();
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // Only the first line counts, trimmed of surrounding spaces; an empty body leaves
                // null.
                latestVersion = line == null ? null : line.trim();
            }
        } catch (IOException e) {
            // On failure latestVersion keeps any earlier value, which is null for a fresh checker.
            plugin.getLogger().warning("Не удалось проверить обновления: " + e);
        }
    }
    
    /**
     * Последняя версия, если она новее версии плагина, иначе null
     */
    public String getLatestVersionIfNewer() {
        String latest = latestVersion;
        String current = currentVersion;
        // Both fields are copied to locals first, so the null check and the comparison see one
        // consistent pair even if check runs at the same time.
        if (latest == null || current == null) {
            return null;
        }
        return compareVersions(latest, current) > 0 ? latest : null;
    }
    
    /**
     * Сравнивает версии по частям через точку как числа, так что 1.10 новее 1.9
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // A part missing on one side counts as 0, so 1.0 equals 1 and 1.0.1 is newer than 1.0.
            int difference = Long.compare(versionPart(firstParts, i), versionPart(secondParts, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
    
    private static long versionPart(String[] parts, int index) {
        // Non-digits are stripped from each part, so 2-beta becomes 2 and a part with no digits
        // counts as 0.
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    public boolean shouldNotifyOp(Player player) {
        // Non-operators are never told; an operator is told until markOpNotified records their
        // UUID.
        return player.isOp() && !notifiedOps.contains(player.getUniqueId());
    }
    
    public void markOpNotified(Player player) {
        notifiedOps.add(player.getUniqueId());
    }
}
