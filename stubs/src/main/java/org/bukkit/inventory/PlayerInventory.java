// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR, 0);
    private ItemStack offHand = new ItemStack(Material.AIR, 0);

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.OFF_HAND ? offHand : mainHand;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.OFF_HAND) {
            offHand = item;
        } else {
            mainHand = item;
        }
    }
}
