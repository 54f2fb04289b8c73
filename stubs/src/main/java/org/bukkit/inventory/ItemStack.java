// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack {
    private final Material type;
    private int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void addEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<>(enchantments);
    }

    /** Enchantments are the only item meta this stand-in knows. */
    public boolean hasItemMeta() {
        return !enchantments.isEmpty();
    }

    @Override
    public String toString() {
        return type == Material.AIR ? "AIR" : amount + " x " + type + (enchantments.isEmpty() ? "" : " " + enchantments.keySet());
    }
}
