// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
