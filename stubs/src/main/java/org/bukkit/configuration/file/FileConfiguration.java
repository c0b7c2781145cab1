// Stand-in: not the real Paper 26.3 API.
package org.bukkit.configuration.file;

import java.util.Map;

/** Top-level keys of a YAML file that SnakeYAML has read; a missing or mistyped key gives the default. */
public class FileConfiguration {
    private final Map<String, Object> values;
    public FileConfiguration(Map<String, Object> values) { this.values = values; }
    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }
}
