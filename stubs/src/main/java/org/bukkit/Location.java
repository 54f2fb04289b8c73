// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit;

import org.bukkit.block.Block;

public final class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getY() {
        return y;
    }

    /** The flat world has open air above the ground: every block a player stands in is air under the sky. */
    public Block getBlock() {
        return new Block(Material.AIR, 15);
    }

    public double distance(Location other) {
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    public Location add(double dx, double dy, double dz) {
        return new Location(world, x + dx, y + dy, z + dz);
    }
}
