// Stand-in for Paper.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    private final String name = new Yaml().<Map<String, String>>load(getClass().getResourceAsStream("/plugin.yml")).get("name");
    private FileConfiguration config;

    public void onEnable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public String getName() { return name; }
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return Logger.getLogger(getName()); }
    /**
     * Null until saveDefaultConfig runs; Bukkit's getConfig loads the file on first call.
     */
    public FileConfiguration getConfig() { return config; }

    public void saveDefaultConfig() {
        Path file = Path.of("plugins", getName(), "config.yml");
        try {
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) Files.copy(getClass().getResourceAsStream("/config.yml"), file);
            config = new FileConfiguration(new Yaml().load(Files.readString(file)), "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
