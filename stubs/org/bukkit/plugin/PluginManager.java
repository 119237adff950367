// Stand-in for the Bukkit API (no registry serves it): the server's plug-ins and event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>(); // The handler of the listener at the same index

    public void addPlugin(String name, JavaPlugin plugin) {
        plugins.put(name, plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    // Each @EventHandler method gets the events of its parameter's type
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                listeners.add(listener);
                handlers.add(method);
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
                try {
                    handlers.get(i).invoke(listeners.get(i), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
        return event;
    }
}
