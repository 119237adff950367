package com.yourname.teams999;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

class VaultManager {

    private final Teams999 plugin;
    private File vaultsFile;
    private FileConfiguration vaultsConfig;

    // Vault inventories held in memory, keyed by lowercase team name.
    private Map<String, Inventory> teamVaults = new HashMap<>();

    public VaultManager(Teams999 plugin) {
        this.plugin = plugin;
        // Create the file object for teamvaults.yml
        vaultsFile = new File(plugin.getDataFolder(), "teamvaults.yml");
        if (!vaultsFile.exists()) {
            try {
                // A failure is only logged, and loading then continues with an empty
                // configuration.
                vaultsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create teamvaults.yml file!");
            }
        }
        // Load the configuration from the file
        vaultsConfig = YamlConfiguration.loadConfiguration(vaultsFile);
    }

    public void openVault(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        // Lowercase keys give all members one shared inventory whatever the name's casing. Size 54
        // is six chest rows.
        Inventory vault = teamVaults.computeIfAbsent(team.getName().toLowerCase(),
                key -> Bukkit.createInventory(null, 54, ChatColor.BLUE + "Team Vault: " + team.getName()));
        player.openInventory(vault);
    }

    public void saveVault(Inventory inventory, String title) {
        // Recovers the team name from the vault title, so it relies on the "Team Vault: " format
        // built in openVault and loadVaults. If ": " is missing, indexOf gives -1 and everything
        // except the first character is used.
        String teamName = ChatColor.stripColor(title.substring(title.indexOf(": ") + 2));
        // Save the inventory contents to the config object in memory
        vaultsConfig.set("vaults." + teamName.toLowerCase(), inventory.getContents());
    }

    /**
     * Writes the stored vault contents to disk.
     */
    public void saveVaults() {
        try {
            vaultsConfig.save(vaultsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save teamvaults.yml file!");
        }
    }

    /**
     * Builds the vault inventories from the loaded configuration.
     */
    public void loadVaults() {
        if (vaultsConfig.contains("vaults")) {
            for (String teamName : vaultsConfig.getConfigurationSection("vaults").getKeys(false)) {
                // Get the list of items and convert it back to an array
                ItemStack[] items = ((List<?>) vaultsConfig.get("vaults." + teamName))
                        .toArray(new ItemStack[0]);
                // Keys come from saveVault already lowercased, so reloaded titles show the
                // lowercase name.
                Inventory vault = Bukkit.createInventory(null, 54, ChatColor.BLUE + "Team Vault: " + teamName);
                vault.setContents(items);
                teamVaults.put(teamName, vault);
            }
        }
    }
}
