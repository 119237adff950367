// Stand-in for the Bukkit API (no registry serves it): a place in a world.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location {
    private final String world;
    private final double x, y, z;

    public Location(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // As it is written to a YAML file, tagged with its type
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "Location");
        map.put("world", world);
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        return map;
    }

    public static Location deserialize(Map<?, ?> map) {
        return new Location((String) map.get("world"), ((Number) map.get("x")).doubleValue(),
                ((Number) map.get("y")).doubleValue(), ((Number) map.get("z")).doubleValue());
    }

    @Override
    public String toString() {
        return world + " " + x + " " + y + " " + z;
    }
}
