// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
