// Stand-in for the Bukkit API (no registry serves it): a player. What the player is sent, and each
// inventory opened before them, is printed on the server's console as "[NAME] ...", colours stripped.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.projectiles.ProjectileSource;

public class Player implements Entity, CommandSender, OfflinePlayer, ProjectileSource {
    private final UUID uniqueId;
    private final String name;
    private final PrintStream console;
    private boolean online;
    private Location location = new Location("world", 0, 64, 0);
    private InventoryView openInventory;
    private String playerListName, displayName, customName;
    private boolean customNameVisible;

    public Player(UUID uniqueId, String name, PrintStream console) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.console = console;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        // Only prints the message on the console here, whereas Bukkit sends it to the player's
        // client.
        console.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only stores the location and returns nothing, whereas Bukkit's teleport moves the player and
     * returns whether it succeeded.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        console.println("[" + name + "] opens " + ChatColor.stripColor(inventory.getTitle()));
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                console.println("  slot " + slot + ": " + item.getType() + " x" + item.getAmount()
                        + (meta.getDisplayName() == null ? "" : " " + ChatColor.stripColor(meta.getDisplayName()))
                        + (meta.getLore() == null ? "" : " " + ChatColor.stripColor(meta.getLore().toString())));
            }
        }
        return openInventory;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        // Only forgets the view here, whereas Bukkit also fires an InventoryCloseEvent.
        openInventory = null;
    }

    // null gives the player's own name back
    public String getPlayerListName() {
        return playerListName != null ? playerListName : name;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * With no custom name set, this stub returns the player's name, unlike Bukkit, which returns
     * null.
     */
    public String getCustomName() {
        return customName != null ? customName : name;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }
}
