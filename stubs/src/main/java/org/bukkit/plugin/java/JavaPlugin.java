// Stand-in: not the real Paper 26.3 API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private String name; private Server server; private Logger logger; private File dataFolder; private FileConfiguration config; private boolean enabled;

    /** Called by the server that loads the plugin, before it is enabled. */
    public final void init(String name, Server server, File dataFolder) { this.name = name; this.server = server; this.dataFolder = dataFolder; this.logger = Logger.getLogger(name); }
    @Override public String getName() { return name; }
    /**
     * Bukkit's plugin logger prefixes records with the plugin name; this one is just named after
     * it.
     */
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public boolean isEnabled() { return enabled; }
    public final void setEnabled(boolean enabled) { if (this.enabled == enabled) return; this.enabled = enabled; if (enabled) onEnable(); else onDisable(); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) { Files.copy(in, file.toPath()); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Reads only the config.yml on disk; Bukkit also loads the bundled config.yml as defaults for
     * unset keys.
     */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try (Reader in = file.exists() ? new FileReader(file, StandardCharsets.UTF_8) : Reader.nullReader()) {
            Map<String, Object> values = new Yaml().load(in);
            config = new FileConfiguration(values == null ? Map.of() : values);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
