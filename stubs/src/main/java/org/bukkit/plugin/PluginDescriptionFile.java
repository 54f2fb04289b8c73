// Stand-in for the Minecraft server (not the real server API): only what the plug-in and bStats call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, version, main class and the commands with their usage. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, String> commandUsages = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> yaml = new Yaml().load(stream);
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map) {
            ((Map<?, ?>) yaml.get("commands")).forEach((command, properties) -> {
                Object usage = properties instanceof Map ? ((Map<?, ?>) properties).get("usage") : null;
                commandUsages.put(String.valueOf(command), usage == null ? "/" + command : String.valueOf(usage));
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, String> getCommandUsages() {
        return commandUsages;
    }
}
