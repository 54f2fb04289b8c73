/*
 * Builds tab-completion suggestions for the admin command. The first argument offers the four
 * subcommands. After add, the second argument offers every material name and enchantment key, and
 * the third offers the two click types. After delete, the second argument offers only ids that
 * currently have a cooldown, read from ConfigManager. Whatever list was built is then narrowed to
 * entries that start with the last typed argument.
 */
package me.syvivik.rCCooldown;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;

/**
 * Автодополнение /rccd: подкоманды, id предметов и зачарований, типы клика
 */
public class RCCooldownTabCompleter implements TabCompleter {
    
    private final ConfigManager configManager;
    
    public RCCooldownTabCompleter(ConfigManager configManager) {
        this.configManager = configManager;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();
        // Senders without rccd.admin get an empty list, so non-admins see no completions at all.
        if (!sender.hasPermission("rccd.admin")) {
            return suggestions;
        }
        
        String subCommand = args[0].toLowerCase();
        if (args.length == 1) {
            suggestions.add("reload");
            suggestions.add("list");
            suggestions.add("add");
            suggestions.add("delete");
        } else if (args.length == 2 && subCommand.equals("add")) {
            for (Material material : Material.values()) {
                suggestions.add(material.name().toLowerCase());
            }
            for (Enchantment enchantment : Enchantment.values()) {
                // Enchantments are offered by key alone, without namespace, e.g. fire_aspect,
                // which the add command accepts.
                suggestions.add(enchantment.getKey().getKey());
            }
        } else if (args.length == 3 && subCommand.equals("add")) {
            suggestions.add("right_click");
            suggestions.add("left_click");
        } else if (args.length == 2 && subCommand.equals("delete")) {
            // Только то, у чего сейчас есть кулдаун
            for (Material material : configManager.getItemCooldowns().keySet()) {
                suggestions.add(material.name().toLowerCase());
            }
            suggestions.addAll(configManager.getEnchantmentCooldowns().keySet());
        }
        
        // All suggestions are lowercase, so lowercasing the typed text makes matching
        // case-insensitive: typing FIRE after add still yields fire_aspect.
        String typed = args[args.length - 1].toLowerCase();
        suggestions.removeIf(suggestion -> !suggestion.startsWith(typed));
        return suggestions;
    }
}
