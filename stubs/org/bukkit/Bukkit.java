// Stand-in for the Bukkit API (no registry serves it): static access to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    // An online player by name, case ignored
    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * The holder argument is ignored in this stub, unlike Bukkit, where the created inventory's
     * getHolder returns it.
     */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Logger getLogger() {
        return server.getLogger();
    }
}
