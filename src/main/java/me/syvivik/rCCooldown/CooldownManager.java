package me.syvivik.rCCooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Хранит кулдауны игроков: для каждого игрока и id (имя материала или "enchantment:<key>") —
 * момент окончания в миллисекундах.
 */
public class CooldownManager {
    
    private final Map<UUID, Map<String, Long>> cooldownEnds = new HashMap<>();
    
    public void setCooldown(Player player, String id, int seconds) {
        cooldownEnds.computeIfAbsent(player.getUniqueId(), uuid -> new HashMap<>())
            .put(id, System.currentTimeMillis() + seconds * 1000L);
    }
    
    public boolean isOnCooldown(Player player, String id) {
        return getRemainingCooldown(player, id) > 0;
    }
    
    /**
     * Оставшееся время в миллисекундах, 0 если кулдауна нет
     */
    public long getRemainingCooldown(Player player, String id) {
        Map<String, Long> playerCooldowns = cooldownEnds.get(player.getUniqueId());
        Long end = playerCooldowns == null ? null : playerCooldowns.get(id);
        return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
    }
}
