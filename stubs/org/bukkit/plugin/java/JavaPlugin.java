// Stand-in for the Bukkit API (no registry serves it): a plug-in as the server loads it, with its
// data folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    // Called by the server when it loads the plug-in
    public void init(Server server, File dataFolder, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public Server getServer() {
        return server;
    }

    // The server does not make it
    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    // The data folder's config.yml over the defaults of the jar's config.yml
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                if (defaults != null) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    // Copies the jar's config.yml into the data folder unless one is there
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(defaults, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
