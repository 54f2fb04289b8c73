// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean getBoolean(String path, boolean def);

    int getInt(String path, int def);

    String getString(String path);

    String getString(String path, String def);
}
