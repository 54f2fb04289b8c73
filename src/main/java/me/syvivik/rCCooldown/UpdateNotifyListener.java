/*
 * Sends the localized update_available message with the newer version to a joining player if
 * UpdateChecker says this player should be told and a newer version is known. It then marks the
 * player as notified through UpdateChecker.
 */
package me.syvivik.rCCooldown;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateNotifyListener implements Listener {
    private final UpdateChecker updateChecker;
    private final LanguageManager languageManager;

    public UpdateNotifyListener(UpdateChecker updateChecker, LanguageManager languageManager) {
        this.updateChecker = updateChecker;
        this.languageManager = languageManager;
    }

    /**
     * MONITOR priority runs this after other handlers; it only sends a message and leaves the join
     * event unchanged.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!this.updateChecker.shouldNotifyOp(event.getPlayer())) {
            return;
        }

        String version = this.updateChecker.getLatestVersionIfNewer();
        if (version == null) {
            return;
        }

        String message = this.languageManager.getMessage("update_available", "version", version);
        event.getPlayer().sendMessage(message);
        this.updateChecker.markOpNotified(event.getPlayer());
    }
}
