// Stand-in for the Bukkit API (no registry serves it): a configuration read from and written to YAML
// through snakeyaml. A Location and an ItemStack are written as maps tagged "==" and read back as such.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    // A missing file gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // Any read error other than a missing file is thrown here as UncheckedIOException,
            // whereas Bukkit logs it and returns the configuration.
            throw new UncheckedIOException(e);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // A top level that is not a map gives an empty configuration with no message; Bukkit logs
        // it as an invalid configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            map.forEach((key, value) -> config.set(key.toString(), fromYaml(value)));
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(this), writer);
        }
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) {
                map.put(key, toYaml(section.get(key)));
            }
            return map;
        }
        if (value instanceof Object[] array) {
            value = Arrays.asList(array);
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(element -> out.add(toYaml(element)));
            return out;
        }
        if (value instanceof Location location) {
            return location.serialize();
        }
        if (value instanceof ItemStack item) {
            return item.serialize();
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            if ("Location".equals(map.get("=="))) {
                return Location.deserialize(map);
            }
            if ("ItemStack".equals(map.get("=="))) {
                return ItemStack.deserialize(map);
            }
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((key, child) -> section.set(key.toString(), fromYaml(child)));
            return section;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(element -> out.add(fromYaml(element)));
            return out;
        }
        return value;
    }
}
