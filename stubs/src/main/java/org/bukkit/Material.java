// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, WATER_CAULDRON,
    ENDER_PEARL, SNOWBALL, EGG, GOLDEN_APPLE, COOKED_BEEF, POTION,
    TRIDENT, DIAMOND_SWORD, BOW
}
