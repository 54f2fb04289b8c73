// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.block;

import org.bukkit.Material;

public final class Block {
    private final Material type;
    private final int lightFromSky;

    public Block(Material type, int lightFromSky) {
        this.type = type;
        this.lightFromSky = lightFromSky;
    }

    public Material getType() {
        return type;
    }

    public int getLightFromSky() {
        return lightFromSky;
    }
}
