// Stand-in for the Bukkit API (no registry serves it): the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), BLUE('9'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), RESET('r'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]", "");
    }
}
