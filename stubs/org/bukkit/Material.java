// Stand-in for the Bukkit API (no registry serves it): the item types the plug-in and the console use.
package org.bukkit;

public enum Material {
    BOOK, DIAMOND, PLAYER_HEAD, STONE
}
