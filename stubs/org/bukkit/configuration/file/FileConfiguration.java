// Stand-in for the Bukkit API (no registry serves it): a configuration kept in a file, over defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public abstract void save(File file) throws IOException;
}
