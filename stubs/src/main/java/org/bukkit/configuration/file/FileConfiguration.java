// Stand-in for Paper: a YAML file's values by dotted path.
package org.bukkit.configuration.file;

import java.util.*;

public class FileConfiguration extends HashMap<String, Object> {

    public FileConfiguration(Map<String, Object> section, String prefix) {
        section.forEach((key, value) -> {
            if (value instanceof Map) putAll(new FileConfiguration((Map<String, Object>) value, prefix + key + "."));
            else put(prefix + key, value);
        });
    }

    /**
     * A value of another type throws ClassCastException here, where Bukkit's typed getters do not.
     */
    public boolean getBoolean(String path, boolean fallback) { return (Boolean) getOrDefault(path, fallback); }
    public double getDouble(String path, double fallback) { return ((Number) getOrDefault(path, fallback)).doubleValue(); }
    public String getString(String path, String fallback) { return (String) getOrDefault(path, fallback); }
    public List<String> getStringList(String path) { return (List<String>) getOrDefault(path, List.of()); }
}
