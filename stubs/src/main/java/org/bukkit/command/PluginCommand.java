// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command that plugin.yml declares, run by its executor and completed by its tab completer. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Runs the command; a false answer from the executor sends the usage, as a server does. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(getUsage());
        }
    }

    /** Completions for the last of args, which may be an empty word. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> result = tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, label, args);
        return result == null ? new ArrayList<>() : result;
    }
}
