// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
// One flat world under open sky, with the weather as its only state.
package org.bukkit;

public class World {
    private boolean storm;
    private boolean thundering;

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }
}
