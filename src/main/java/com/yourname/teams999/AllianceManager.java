/*
 * Keeps alliances between teams and the pending requests that create them, driven by player
 * commands. A team owner calls inviteTeam, which records one invite keyed by the invited team;
 * that team's owner then calls acceptInvite or declineInvite, and breakAlliance later undoes an
 * alliance. Accepting writes the link into both teams' ally sets, so areAllied can check a single
 * side. getAlliedMembers builds on these sets to list online players of a team and its allies.
 * Only the alliance map goes through loadFromConfig and saveToConfig; pending invites live in
 * memory alone.
 */
package com.yourname.teams999;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

class AllianceManager {
    private final Teams999 plugin;
    /**
     * Each alliance is stored in both directions, and acceptInvite lowercases both the keys and
     * the members, e.g. {"red"={"blue"}, "blue"={"red"}}.
     */
    private Map<String, Set<String>> alliances; // teamName -> alliedTeamNames
    /**
     * Keyed by the invited team's lowercased name, so a team can hold at most one pending invite
     * at a time; the invite's timestamp is recorded but not read in this class.
     */
    private Map<String, AllianceInvite> pendingInvites; // teamName -> AllianceInvite

    public AllianceManager(Teams999 plugin) {
        this.plugin = plugin;
        this.alliances = new HashMap<>();
        this.pendingInvites = new HashMap<>();
    }

    /**
     * Each check returns early with a red message, in this order: sender has a team, sender owns
     * it, target exists, target is another team, not already allied, no pending invite.
     */
    public void inviteTeam(Player sender, String targetTeamName) {
        Team senderTeam = plugin.getTeamManager().getPlayerTeam(sender.getUniqueId());
        if (senderTeam == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!senderTeam.getOwner().equals(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner can manage alliances.");
            return;
        }

        Team targetTeam = plugin.getTeamManager().getTeamByName(targetTeamName);
        if (targetTeam == null) {
            sender.sendMessage(ChatColor.RED + "Team '" + targetTeamName + "' not found.");
            return;
        }

        if (senderTeam.equals(targetTeam)) {
            sender.sendMessage(ChatColor.RED + "You cannot ally with your own team.");
            return;
        }

        if (areAllied(senderTeam.getName(), targetTeam.getName())) {
            sender.sendMessage(ChatColor.RED + "You are already allied with this team.");
            return;
        }

        // Blocks every team, not just this sender, from inviting the target until the current
        // invite is accepted or declined.
        if (pendingInvites.containsKey(targetTeam.getName().toLowerCase())) {
            sender.sendMessage(ChatColor.RED + "This team already has a pending alliance invitation.");
            return;
        }

        // Names are kept in their original case here; lowercasing happens when the alliance is
        // written in acceptInvite.
        AllianceInvite invite = new AllianceInvite(senderTeam.getName(), targetTeam.getName(), System.currentTimeMillis());
        pendingInvites.put(targetTeam.getName().toLowerCase(), invite);

        sender.sendMessage(ChatColor.GREEN + "Alliance invitation sent to team '" + targetTeam.getName() + "'.");
        
        // Notify target team owner
        Player targetOwner = Bukkit.getPlayer(targetTeam.getOwner());
        // Bukkit.getPlayer returns null for an offline owner, so the invite is still stored and
        // can be accepted later without any notice being sent.
        if (targetOwner != null) {
            targetOwner.sendMessage(ChatColor.GOLD + "Your team has been invited to form an alliance with team '" + senderTeam.getName() + "'.");
            targetOwner.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/ally accept" + ChatColor.YELLOW + " to accept.");
        }
    }

    public void acceptInvite(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the team owner can accept alliance invitations.");
            return;
        }

        // The player's own team is the invited side, which is why its name is the lookup key.
        AllianceInvite invite = pendingInvites.get(team.getName().toLowerCase());
        if (invite == null) {
            player.sendMessage(ChatColor.RED + "Your team has no pending alliance invitations.");
            return;
        }

        // If "Red" invited "Blue", the invite sits under "blue"; accepting adds "blue" to the set
        // for "red" and "red" to the set for "blue".
        String senderTeamName = invite.getSenderTeam();
        String targetTeamName = invite.getTargetTeam();
        
        // Create alliance
        alliances.computeIfAbsent(senderTeamName.toLowerCase(), k -> new HashSet<>()).add(targetTeamName.toLowerCase());
        alliances.computeIfAbsent(targetTeamName.toLowerCase(), k -> new HashSet<>()).add(senderTeamName.toLowerCase());
        
        // Removed only after both directions are written, so the invite is consumed exactly once.
        pendingInvites.remove(team.getName().toLowerCase());

        player.sendMessage(ChatColor.GREEN + "You have formed an alliance with team '" + senderTeamName + "'!");
        
        // Notify the sender
        Team senderTeam = plugin.getTeamManager().getTeamByName(senderTeamName);
        // The sender team is looked up by the name saved in the invite; if no team has that name
        // any longer, the alliance still forms but nobody is notified.
        if (senderTeam != null) {
            Player senderOwner = Bukkit.getPlayer(senderTeam.getOwner());
            if (senderOwner != null) {
                senderOwner.sendMessage(ChatColor.GREEN + "Team '" + targetTeamName + "' has accepted your alliance invitation!");
            }
        }
    }

    /**
     * Same owner and pending-invite checks as acceptInvite, but only discards the invite, leaving
     * the alliance map unchanged.
     */
    public void declineInvite(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the team owner can decline alliance invitations.");
            return;
        }

        AllianceInvite invite = pendingInvites.get(team.getName().toLowerCase());
        if (invite == null) {
            player.sendMessage(ChatColor.RED + "Your team has no pending alliance invitations.");
            return;
        }

        pendingInvites.remove(team.getName().toLowerCase());
        player.sendMessage(ChatColor.GREEN + "You have declined the alliance invitation.");
        
        // Notify the sender
        Team senderTeam = plugin.getTeamManager().getTeamByName(invite.getSenderTeam());
        if (senderTeam != null) {
            Player senderOwner = Bukkit.getPlayer(senderTeam.getOwner());
            if (senderOwner != null) {
                senderOwner.sendMessage(ChatColor.RED + "Team '" + team.getName() + "' has declined your alliance invitation.");
            }
        }
    }

    public void breakAlliance(Player player, String targetTeamName) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the team owner can break alliances.");
            return;
        }

        // Checking only this team's set is enough because acceptInvite always writes both sides
        // together.
        if (!areAllied(team.getName(), targetTeamName)) {
            player.sendMessage(ChatColor.RED + "You are not allied with this team.");
            return;
        }

        // Break alliance
        String teamName1 = team.getName().toLowerCase();
        // Lowercased to match the map keys, since the command argument may be typed in any case.
        String teamName2 = targetTeamName.toLowerCase();
        
        // Emptied sets are left in the map and are saved as empty lists by saveToConfig.
        if (alliances.containsKey(teamName1)) {
            alliances.get(teamName1).remove(teamName2);
        }
        if (alliances.containsKey(teamName2)) {
            alliances.get(teamName2).remove(teamName1);
        }

        player.sendMessage(ChatColor.GREEN + "You have broken your alliance with team '" + targetTeamName + "'.");
        
        // Notify the other team
        Team targetTeam = plugin.getTeamManager().getTeamByName(targetTeamName);
        // The notification uses the name as the player typed it, resolved through getTeamByName.
        if (targetTeam != null) {
            Player targetOwner = Bukkit.getPlayer(targetTeam.getOwner());
            if (targetOwner != null) {
                targetOwner.sendMessage(ChatColor.RED + "Team '" + team.getName() + "' has broken their alliance with you.");
            }
        }
    }

    /**
     * Case-insensitive because both arguments are lowercased, and it reads only team1's set, so it
     * depends on alliances being stored symmetrically.
     */
    public boolean areAllied(String team1, String team2) {
        if (team1 == null || team2 == null) return false;
        Set<String> allies = alliances.get(team1.toLowerCase());
        return allies != null && allies.contains(team2.toLowerCase());
    }

    /**
     * The result starts with the team's own members, so a team with no allies still yields its
     * online members.
     */
    public Set<UUID> getAlliedMembers(Team team) {
        Set<UUID> alliedMembers = new HashSet<>();
        alliedMembers.addAll(team.getAllMembers());

        Set<String> alliedTeamNames = alliances.get(team.getName().toLowerCase());
        if (alliedTeamNames != null) {
            for (String alliedTeamName : alliedTeamNames) {
                Team alliedTeam = plugin.getTeamManager().getTeamByName(alliedTeamName);
                // Ally names that no longer resolve to a team are skipped rather than failing.
                if (alliedTeam != null) {
                    alliedMembers.addAll(alliedTeam.getAllMembers());
                }
            }
        }

        // Keeps only players Bukkit can find and that report online, so offline members and allies
        // are dropped from the set.
        return alliedMembers.stream()
            .filter(uuid -> Bukkit.getPlayer(uuid) != null && Bukkit.getPlayer(uuid).isOnline())
            .collect(Collectors.toSet());
    }

    public void loadFromConfig(FileConfiguration config) {
        // Clearing first means a config without an "alliances" section leaves no alliances at all.
        alliances.clear();
        
        if (config.contains("alliances")) {
            for (String teamName : config.getConfigurationSection("alliances").getKeys(false)) {
                List<String> allyList = config.getStringList("alliances." + teamName);
                // Keys and ally names are stored as read from the config, while areAllied
                // lowercases its queries, so they match when saved lowercase as acceptInvite
                // writes them.
                alliances.put(teamName, new HashSet<>(allyList));
            }
        }
    }

    public void saveToConfig(FileConfiguration config) {
        // Wiping the section first keeps teams that no longer have map entries from lingering in
        // the saved file.
        config.set("alliances", null);
        
        for (Map.Entry<String, Set<String>> entry : alliances.entrySet()) {
            // Each set is copied into a list so the configuration stores it as a string list,
            // which getStringList reads back in loadFromConfig.
            config.set("alliances." + entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }
}
