// Stand-in for the Bukkit API (no registry serves it): a player the server may have seen.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
