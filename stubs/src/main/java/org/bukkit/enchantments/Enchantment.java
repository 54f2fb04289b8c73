// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    /**
     * Only these ten are registered, so getByKey gives null and values() leaves out every other
     * enchantment a server knows.
     */
    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment FIRE_ASPECT = register("fire_aspect");
    public static final Enchantment KNOCKBACK = register("knockback");
    public static final Enchantment POWER = register("power");
    public static final Enchantment INFINITY = register("infinity");
    public static final Enchantment LOYALTY = register("loyalty");
    public static final Enchantment RIPTIDE = register("riptide");
    public static final Enchantment CHANNELING = register("channeling");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment MENDING = register("mending");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String key) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key));
        BY_KEY.put(enchantment.key, enchantment);
        return enchantment;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public static Enchantment[] values() {
        return BY_KEY.values().toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
