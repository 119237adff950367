// Stand-in for Vault's API (no registry serves it): the economy service, keeping a balance for each player.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<String, Double> balances = new HashMap<>(); // Player name to balance

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getName(), amount);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return balances.getOrDefault(player.getName(), 0.0) >= amount;
    }

    public void withdrawPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getName(), -amount, Double::sum);
    }

    public String format(double amount) {
        return String.format("$%.2f", amount);
    }
}
