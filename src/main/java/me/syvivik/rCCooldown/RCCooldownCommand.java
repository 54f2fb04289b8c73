/*
 * Handles an admin command that reloads the cooldown configuration, lists the configured item and
 * enchantment cooldowns, and adds or deletes entries. onCommand checks the permission, then
 * switches on the lowercased first argument. Every branch answers through LanguageManager message
 * keys with named placeholders and returns true. The add and delete branches resolve their target
 * the same way: first as a Material name, then as an enchantment looked up under the minecraft
 * namespace, then by scanning all enchantments. Changes are passed to ConfigManager, whose item
 * and enchantment maps the list branch reads back.
 */
package me.syvivik.rCCooldown;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;

public class RCCooldownCommand implements CommandExecutor {
    private final RCCooldown plugin;
    private final ConfigManager configManager;
    private final LanguageManager languageManager;
    
    public RCCooldownCommand(RCCooldown plugin, ConfigManager configManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.languageManager = languageManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any argument handling, so a sender without "rccd.admin"
        // gets only the no-permission message, even when no arguments are given.
        if (!sender.hasPermission("rccd.admin")) {
            sender.sendMessage(languageManager.getMessage("command_no_permission"));
            return true;
        }
        
        if (args.length == 0) {
            sender.sendMessage(languageManager.getMessage("command_usage"));
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so "RELOAD" and "Reload" both reach the
        // reload case.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "reload":
                // The success message and log line come only after loadConfig returns; an
                // exception thrown there propagates out of onCommand and no success message is
                // sent.
                configManager.loadConfig();
                sender.sendMessage(languageManager.getMessage("command_reload_success"));
                plugin.getLogger().info("Configuration reloaded by administrator: " + sender.getName());
                return true;
                
            case "list":
                Map<Material, ConfigManager.ItemCooldown> cooldowns = configManager.getItemCooldowns();
                Map<String, ConfigManager.EnchantmentCooldown> enchantmentCooldowns = configManager.getEnchantmentCooldowns();
                
                // The empty message is used only when both maps are empty. Otherwise the output is
                // the header, one line per item, one line per enchantment, then the footer.
                if (cooldowns.isEmpty() && enchantmentCooldowns.isEmpty()) {
                    sender.sendMessage(languageManager.getMessage("command_list_empty"));
                    return true;
                }
                
                sender.sendMessage(languageManager.getMessage("command_list_header"));
                for (ConfigManager.ItemCooldown itemCooldown : cooldowns.values()) {
                    Material material = itemCooldown.getMaterial();
                    int cooldown = itemCooldown.getCooldownSeconds();
                    // Any click type other than RIGHT_CLICK is shown with the left-click text.
                    String clickTypeKey = itemCooldown.getClickType() == ConfigManager.ClickType.RIGHT_CLICK ? 
                        "click_type_right" : "click_type_left";
                    String clickType = languageManager.getMessage(clickTypeKey);
                    sender.sendMessage(languageManager.getMessage("command_list_item", 
                        "item", material.name(), 
                        "cooldown", String.valueOf(cooldown), 
                        "click_type", clickType));
                }
                
                for (ConfigManager.EnchantmentCooldown enchantmentCooldown : enchantmentCooldowns.values()) {
                    // Only the key without its namespace is shown, so minecraft:sharpness is
                    // listed as "sharpness".
                    String enchantmentName = enchantmentCooldown.getEnchantment().getKey().getKey();
                    int cooldown = enchantmentCooldown.getCooldownSeconds();
                    String clickTypeKey = enchantmentCooldown.getClickType() == ConfigManager.ClickType.RIGHT_CLICK ? 
                        "click_type_right" : "click_type_left";
                    String clickType = languageManager.getMessage(clickTypeKey);
                    sender.sendMessage(languageManager.getMessage("command_list_enchantment", 
                        "enchantment", enchantmentName, 
                        "cooldown", String.valueOf(cooldown), 
                        "click_type", clickType));
                }
                sender.sendMessage(languageManager.getMessage("command_list_footer"));
                return true;
                
            case "add":
                // Add needs an id, a click type and a number of seconds, so at least four
                // arguments counting "add"; any extra arguments are ignored.
                if (args.length < 4) {
                    sender.sendMessage(languageManager.getMessage("command_add_usage"));
                    return true;
                }
                
                String itemId = args[1];
                String clickTypeStr = args[2].toLowerCase();
                ConfigManager.ClickType clickType;
                
                try {
                    // The argument must name a ClickType constant once uppercased, e.g.
                    // "right_click" becomes RIGHT_CLICK. The success message later echoes the
                    // lowercased text the sender typed, not the enum name.
                    clickType = ConfigManager.ClickType.valueOf(clickTypeStr.toUpperCase());
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(languageManager.getMessage("command_add_invalid_click"));
                    return true;
                }
                
                int seconds;
                try {
                    // Zero and negative numbers get the invalid-cooldown message. Text that is not
                    // an int, such as "10s" or a value beyond int range, gets the invalid-seconds
                    // message with the raw argument.
                    seconds = Integer.parseInt(args[3]);
                    if (seconds <= 0) {
                        sender.sendMessage(languageManager.getMessage("command_add_invalid_cooldown"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(languageManager.getMessage("command_add_invalid_seconds", "seconds", args[3]));
                    return true;
                }
                
                // Try to parse as Material
                Material material = null;
                try {
                    // Material is tried first, so an id that is both a material name and an
                    // enchantment key is always added as a material.
                    material = Material.valueOf(itemId.toUpperCase());
                } catch (IllegalArgumentException e) {
                    // Not a material, try as Enchantment
                }
                
                if (material != null) {
                    // Add as material
                    configManager.addItem(material, seconds, clickType);
                    sender.sendMessage(languageManager.getMessage("command_add_item_success", 
                        "item", itemId.toUpperCase(), 
                        "cooldown", String.valueOf(seconds), 
                        "click_type", clickTypeStr));
                } else {
                    // Try as Enchantment
                    // First, try with minecraft: namespace
                    Enchantment enchantment = null;
                    String enchantmentName = itemId.toLowerCase();
                    try {
                        // NamespacedKey.minecraft can throw on a key with characters it does not
                        // accept, and getByKey returns null for an unknown key. Either outcome
                        // leaves enchantment null and falls through to the scan.
                        enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantmentName));
                    } catch (Exception e) {
                        // Not found with minecraft namespace
                    }
                    
                    // If not found, try to find by matching key name
                    if (enchantment == null) {
                        // Iterate through all enchantments to find one with matching key name
                        for (Enchantment ench : Enchantment.values()) {
                            String key = ench.getKey().getKey();
                            // The second test ignores underscores on both sides, so "fireaspect"
                            // matches the key "fire_aspect". The first enchantment that matches,
                            // in the order Enchantment.values() returns them, is used.
                            if (key.equalsIgnoreCase(enchantmentName) || 
                                key.replace("_", "").equalsIgnoreCase(enchantmentName.replace("_", ""))) {
                                enchantment = ench;
                                break;
                            }
                        }
                    }
                    
                    if (enchantment != null) {
                        // Add as enchantment
                        configManager.addEnchantment(enchantment, seconds, clickType);
                        // The message shows the resolved enchantment key rather than the typed id,
                        // so a loose match like "fireaspect" is reported under its real key.
                        sender.sendMessage(languageManager.getMessage("command_add_enchantment_success", 
                            "enchantment", enchantment.getKey().getKey(), 
                            "cooldown", String.valueOf(seconds), 
                            "click_type", clickTypeStr));
                    } else {
                        // Neither material nor enchantment
                        sender.sendMessage(languageManager.getMessage("command_add_not_found", "item", itemId));
                        // The examples message follows the not-found message only in the add
                        // branch; delete sends the not-found message alone.
                        sender.sendMessage(languageManager.getMessage("command_add_examples"));
                    }
                }
                return true;
                
            case "delete":
                // Delete needs only the id after "delete"; the click type does not matter for
                // removal.
                if (args.length < 2) {
                    sender.sendMessage(languageManager.getMessage("command_delete_usage"));
                    return true;
                }
                
                String deleteItemId = args[1];
                
                // Try to parse as Material
                Material deleteMaterial = null;
                try {
                    deleteMaterial = Material.valueOf(deleteItemId.toUpperCase());
                } catch (IllegalArgumentException e) {
                    // Not a material, try as Enchantment
                }
                
                if (deleteMaterial != null) {
                    // Delete as material
                    if (configManager.removeItem(deleteMaterial)) {
                        sender.sendMessage(languageManager.getMessage("command_delete_item_success", "item", deleteItemId.toUpperCase()));
                    } else {
                        sender.sendMessage(languageManager.getMessage("command_delete_item_not_found", "item", deleteItemId.toUpperCase()));
                    }
                } else {
                    // Try as Enchantment
                    // First, try with minecraft: namespace
                    Enchantment enchantment = null;
                    // The same three-step resolution as in add, so the same loose names are
                    // accepted for removal.
                    String enchantmentName = deleteItemId.toLowerCase();
                    try {
                        enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantmentName));
                    } catch (Exception e) {
                        // Not found with minecraft namespace
                    }
                    
                    // If not found, try to find by matching key name
                    if (enchantment == null) {
                        // Iterate through all enchantments to find one with matching key name
                        for (Enchantment ench : Enchantment.values()) {
                            String key = ench.getKey().getKey();
                            if (key.equalsIgnoreCase(enchantmentName) || 
                                key.replace("_", "").equalsIgnoreCase(enchantmentName.replace("_", ""))) {
                                enchantment = ench;
                                break;
                            }
                        }
                    }
                    
                    if (enchantment != null) {
                        // Delete as enchantment
                        if (configManager.removeEnchantment(enchantment)) {
                            sender.sendMessage(languageManager.getMessage("command_delete_enchantment_success", "enchantment", enchantment.getKey().getKey()));
                        } else {
                            sender.sendMessage(languageManager.getMessage("command_delete_enchantment_not_found", "enchantment", enchantment.getKey().getKey()));
                        }
                    } else {
                        // Neither material nor enchantment
                        sender.sendMessage(languageManager.getMessage("command_delete_not_found", "item", deleteItemId));
                    }
                }
                return true;
                
            // Returning true here, as in every branch, means Bukkit never prints the command's
            // registered usage text; the plugin's own message is the only reply.
            default:
                sender.sendMessage(languageManager.getMessage("command_unknown"));
                return true;
        }
    }
}
