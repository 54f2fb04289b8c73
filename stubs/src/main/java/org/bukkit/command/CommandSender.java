// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
