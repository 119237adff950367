/*
 * Keeps every team, a reverse index from player to team, and pending invitations in memory, and
 * carries out the team commands against them, replying in chat. Each command finds the caller's
 * team through playerTeams and checks the caller's role and the plugin's limits (size, homes, name
 * format, rename cooldown and cost). It then changes the Team and both maps together, so a lookup
 * by name and a lookup by player reach the same object. Invitations wait in their own map until
 * acceptInvite or cleanupExpiredInvites removes them. loadFromConfig rebuilds teams and
 * playerTeams from a configuration, and saveToConfig writes them back in the same path layout.
 */
package com.yourname.teams999;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

class TeamManager {

    private final Teams999 plugin;
    /**
     * Keys are lowercased on every put and get, so "Alpha" and "alpha" are the same team and
     * cannot both exist.
     */
    private Map<String, Team> teams; // Team name (lowercase) to Team object
    /**
     * Reverse index that each command uses to find the caller's team; every roster change below
     * updates it in the same step, or a player would point at a team they are no longer in.
     */
    private Map<UUID, Team> playerTeams; // Player UUID to Team object
    /**
     * Keyed by the invited player, so a player can hold at most one invitation at a time from any
     * team.
     */
    private Map<UUID, PendingInvite> pendingInvites; // Target Player UUID to PendingInvite object

    public TeamManager(Teams999 plugin) {
        this.plugin = plugin;
        this.teams = new HashMap<>();
        this.playerTeams = new HashMap<>();
        this.pendingInvites = new HashMap<>();
    }

    public Team getPlayerTeam(UUID playerUUID) {
        return playerTeams.get(playerUUID);
    }

    public Team getTeamByName(String name) {
        // Lowercases the argument to match how keys are stored; a null name throws before the
        // lookup.
        return teams.get(name.toLowerCase());
    }

    /**
     * Checks run in this order: name already taken (case-insensitive), creator already in a team,
     * then name format; the first failure sends its message and nothing is changed.
     */
    public void createTeam(Player creator, String teamName) {
        if (teams.containsKey(teamName.toLowerCase())) {
            creator.sendMessage(ChatColor.RED + "Team name '" + teamName + "' is already in use.");
            return;
        }
        if (playerTeams.containsKey(creator.getUniqueId())) {
            creator.sendMessage(ChatColor.RED + "You are already in a team.");
            return;
        }
        // Pattern.matches must match the whole name, not just a part of it.
        if (!Pattern.matches(plugin.getTeamNameFormat(), teamName)) {
            creator.sendMessage(ChatColor.RED + "Team name does not match the required format: " + plugin.getTeamNameFormat());
            return;
        }

        // The creator becomes owner, and the team is entered in both maps so name and player
        // lookups agree at once.
        Team newTeam = new Team(teamName, creator.getUniqueId());
        teams.put(teamName.toLowerCase(), newTeam);
        playerTeams.put(creator.getUniqueId(), newTeam);
        creator.sendMessage(ChatColor.GREEN + "Team '" + teamName + "' created successfully! You are now the owner.");
    }

    /**
     * Only the owner may disband; every player returned by getAllMembers is unmapped and, if
     * online, told and redisplayed.
     */
    public void disbandTeam(Player sender) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner can disband the team.");
            return;
        }

        // Remove all members from the team, then notify them
        for (UUID memberUUID : team.getAllMembers()) {
            // The mapping is removed before updatePlayerDisplay runs, so the refreshed nameplate
            // already shows no team.
            playerTeams.remove(memberUUID);
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null) {
                member.sendMessage(ChatColor.RED + "Your team '" + team.getName() + "' has been disbanded by the owner.");
                plugin.updatePlayerDisplay(member);
            }
        }

        // Invitations that still point at this team stay in pendingInvites; acceptInvite rejects
        // them because the team is no longer in this map.
        teams.remove(team.getName().toLowerCase());
        sender.sendMessage(ChatColor.GREEN + "Team '" + team.getName() + "' has been disbanded.");
    }

    /**
     * Owners and officers may invite; the target must be online, teamless, free of any other
     * invitation, and the team must have room.
     */
    public void invitePlayer(Player sender, String targetName) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId()) && !team.getOfficers().contains(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only owners and officers can invite players.");
            return;
        }

        // Lookup by name only finds online players, so offline targets cannot be invited.
        Player targetPlayer = Bukkit.getPlayer(targetName);
        if (targetPlayer == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + targetName + "' not found or is offline.");
            return;
        }

        // Check if target is already in a team
        if (playerTeams.containsKey(targetPlayer.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + targetPlayer.getName() + " is already in a team.");
            return;
        }

        // Check if target already has a pending invite from any team
        if (pendingInvites.containsKey(targetPlayer.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + targetPlayer.getName() + " already has a pending invitation.");
            return;
        }

        // Check team size limit before sending invite
        int currentSize = team.getAllMembers().size();
        // The team counts as full when getAllMembers already holds the maximum, e.g. with a
        // maximum of 5 and 5 entries the invite is refused.
        if (currentSize >= plugin.getMaxTeamSize()) {
            sender.sendMessage(ChatColor.RED + "Your team has reached the maximum size of " + plugin.getMaxTeamSize() + ".");
            return;
        }

        // The invitation records the team object and the send time; acceptInvite and
        // cleanupExpiredInvites measure expiry from this timestamp.
        PendingInvite invite = new PendingInvite(team, sender.getUniqueId(), System.currentTimeMillis());
        pendingInvites.put(targetPlayer.getUniqueId(), invite);

        sender.sendMessage(ChatColor.GREEN + "Invitation sent to " + targetPlayer.getName() + ".");
        targetPlayer.sendMessage(ChatColor.GOLD + "You have been invited to join team '" + team.getName() + "' by " + sender.getName() + ".");
        // The expiry shown is the configured milliseconds divided by 60000, e.g. 300000 shows as 5
        // minutes.
        targetPlayer.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/team accept" + ChatColor.YELLOW + " to join. (Expires in " + (plugin.getInviteExpiryMillis() / 60000) + " minutes)");
    }

    /**
     * Accepting re-checks everything that may have changed since the invite: caller's team, team
     * existence, expiry, then size. Any failure after the first check discards the invitation.
     */
    public void acceptInvite(Player player) {
        PendingInvite invite = pendingInvites.get(player.getUniqueId());
        if (invite == null) {
            player.sendMessage(ChatColor.RED + "You don't have any pending team invitations.");
            return;
        }
        if (playerTeams.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are already in a team.");
            return;
        }

        Team team = invite.getTeam();

        // Verify team still exists (it might have been disbanded)
        if (team == null || !teams.containsValue(team)) {
            player.sendMessage(ChatColor.RED + "This invitation is no longer valid.");
            pendingInvites.remove(player.getUniqueId());
            return;
        }

        // Expiry uses a strict greater-than, so an invitation is still valid at exactly the
        // configured age; cleanupExpiredInvites uses the same test.
        if (System.currentTimeMillis() - invite.getTimestamp() > plugin.getInviteExpiryMillis()) {
            player.sendMessage(ChatColor.RED + "This invitation has expired.");
            pendingInvites.remove(player.getUniqueId());
            return;
        }

        // Re-check the size limit, the team may have filled up since the invite was sent
        int currentSize = team.getAllMembers().size();
        if (currentSize >= plugin.getMaxTeamSize()) {
            player.sendMessage(ChatColor.RED + "The team has reached the maximum size of " + plugin.getMaxTeamSize() + ". You cannot join.");
            pendingInvites.remove(player.getUniqueId()); // Invalidate invite
            return;
        }


        // Add player to the team's member list
        team.getMembers().add(player.getUniqueId());
        playerTeams.put(player.getUniqueId(), team);
        pendingInvites.remove(player.getUniqueId()); // Invalidate invite

        player.sendMessage(ChatColor.GREEN + "You have joined team '" + team.getName() + "'!");
        // The joiner is refreshed here and skipped in the loop below so they are neither messaged
        // nor redisplayed twice.
        plugin.updatePlayerDisplay(player); // Update the joining player's nameplate

        // Notify the other online team members
        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.getUniqueId().equals(player.getUniqueId())) {
                member.sendMessage(ChatColor.GREEN + player.getName() + " has joined the team!");
                plugin.updatePlayerDisplay(member);
            }
        }
    }

    /**
     * The owner cannot leave and is pointed to disband instead; anyone else is removed from the
     * team and the index.
     */
    public void leaveTeam(Player player) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (team.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot leave the team as the owner. Use " + ChatColor.YELLOW + "/team disband" + ChatColor.RED + " instead.");
            return;
        }

        // The player is removed from both role lists because they may be in either one; removing
        // from the list they are not in does nothing.
        team.getMembers().remove(player.getUniqueId());
        team.getOfficers().remove(player.getUniqueId());
        playerTeams.remove(player.getUniqueId());

        player.sendMessage(ChatColor.GREEN + "You have left team '" + team.getName() + "'.");
        // Remaining online teammates are told and refreshed after the roster change, so their
        // displays reflect the smaller team.
        plugin.updatePlayerDisplay(player); // Update player's own display

        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null) {
                member.sendMessage(ChatColor.YELLOW + player.getName() + " has left the team.");
                plugin.updatePlayerDisplay(member);
            }
        }
    }

    /**
     * Only the owner may promote; the target must be online, not the owner, not already an
     * officer, and in the member list of this same team.
     */
    public void promotePlayer(Player sender, String targetName) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner can promote players.");
            return;
        }

        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + targetName + "' not found or is offline.");
            return;
        }

        if (team.getOwner().equals(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "You cannot promote the owner.");
            return;
        }

        if (team.getOfficers().contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is already an officer.");
            return;
        }

        // This also rejects online players from other teams or no team, since only this team's
        // member list is consulted.
        if (!team.getMembers().contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not a member of your team.");
            return;
        }

        // Moving between lists keeps each player in exactly one role list.
        team.getMembers().remove(target.getUniqueId());
        team.getOfficers().add(target.getUniqueId());

        sender.sendMessage(ChatColor.GREEN + "Promoted " + target.getName() + " to Officer.");
        target.sendMessage(ChatColor.GREEN + "You have been promoted to Officer in team '" + team.getName() + "'!");
        plugin.updatePlayerDisplay(target); // Update promoted player's display
        plugin.updatePlayerDisplay(sender); // Update promoter's display

        // Sender and target already got their own messages and display updates above, so the
        // broadcast skips them.
        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.getUniqueId().equals(sender.getUniqueId()) && !member.getUniqueId().equals(target.getUniqueId())) {
                member.sendMessage(ChatColor.YELLOW + target.getName() + " has been promoted to Officer.");
                plugin.updatePlayerDisplay(member);
            }
        }
    }

    /**
     * Only the owner may demote; the target must be online and currently in this team's officer
     * list.
     */
    public void demotePlayer(Player sender, String targetName) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner can demote players.");
            return;
        }

        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + targetName + "' not found or is offline.");
            return;
        }

        if (!team.getOfficers().contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not an officer in your team.");
            return;
        }

        // Reverses promotePlayer: out of officers, into members, so the player still holds one
        // role.
        team.getOfficers().remove(target.getUniqueId());
        team.getMembers().add(target.getUniqueId());

        sender.sendMessage(ChatColor.GREEN + "Demoted " + target.getName() + " to Member.");
        target.sendMessage(ChatColor.YELLOW + "You have been demoted to Member in team '" + team.getName() + "'.");
        plugin.updatePlayerDisplay(target); // Update demoted player's display
        plugin.updatePlayerDisplay(sender); // Update demoter's display

        // The broadcast skips sender and target, who were already messaged and refreshed above.
        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.getUniqueId().equals(sender.getUniqueId()) && !member.getUniqueId().equals(target.getUniqueId())) {
                member.sendMessage(ChatColor.YELLOW + target.getName() + " has been demoted to Member.");
                plugin.updatePlayerDisplay(member);
            }
        }
    }

    /**
     * Builds a 54-slot (six rows of nine) chest view: a summary book in the top row, then player
     * heads starting at slot 9.
     */
    public void showTeamInfo(Player player) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        Inventory infoInventory = Bukkit.createInventory(null, 54, ChatColor.BLUE + "Team Info: " + team.getName());

        // Team Name and Owner
        ItemStack teamInfoItem = new ItemStack(Material.BOOK);
        ItemMeta teamInfoMeta = teamInfoItem.getItemMeta();
        teamInfoMeta.setDisplayName(ChatColor.GOLD + team.getName());
        List<String> infoLore = new ArrayList<>();
        // getOfflinePlayer is used so the owner's name resolves even when they are offline.
        infoLore.add(ChatColor.GRAY + "Owner: " + ChatColor.WHITE + Bukkit.getOfflinePlayer(team.getOwner()).getName());
        infoLore.add(ChatColor.GRAY + "Total Members: " + ChatColor.WHITE + team.getAllMembers().size());
        infoLore.add(ChatColor.GRAY + "Officers: " + ChatColor.WHITE + team.getOfficers().size());
        // Shows used homes against the limit, e.g. "2/3" when two homes exist and the plugin
        // allows three.
        infoLore.add(ChatColor.GRAY + "Homes: " + ChatColor.WHITE + team.getHomes().size() + "/" + plugin.getMaxTeamHomes());
        if (!team.getHomes().isEmpty()) {
            infoLore.add(ChatColor.GRAY + "Available homes: " + ChatColor.WHITE + String.join(", ", team.getHomes().keySet()));
        }
        infoLore.add(ChatColor.GRAY + "MOTD: " + ChatColor.WHITE + (team.getMotd() != null ? team.getMotd() : "None"));
        teamInfoMeta.setLore(infoLore);
        teamInfoItem.setItemMeta(teamInfoMeta);
        // Slot 4 is the middle of the nine top-row slots 0 to 8.
        infoInventory.setItem(4, teamInfoItem); // Center top

        // Members/Officers (simplified for GUI)
        int slot = 9; // Start from second row
        // Add Owner
        ItemStack ownerHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta ownerMeta = (SkullMeta) ownerHead.getItemMeta();
        ownerMeta.setOwningPlayer(Bukkit.getOfflinePlayer(team.getOwner()));
        ownerMeta.setDisplayName(ChatColor.GOLD + Bukkit.getOfflinePlayer(team.getOwner()).getName() + " (Owner)");
        ownerHead.setItemMeta(ownerMeta);
        infoInventory.setItem(slot++, ownerHead);

        // Add Officers
        for (UUID officerUUID : team.getOfficers()) {
            ItemStack officerHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta officerMeta = (SkullMeta) officerHead.getItemMeta();
            officerMeta.setOwningPlayer(Bukkit.getOfflinePlayer(officerUUID));
            officerMeta.setDisplayName(ChatColor.BLUE + Bukkit.getOfflinePlayer(officerUUID).getName() + " (Officer)");
            officerHead.setItemMeta(officerMeta);
            infoInventory.setItem(slot++, officerHead);
        }

        // Add Members
        for (UUID memberUUID : team.getMembers()) {
            ItemStack memberHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta memberMeta = (SkullMeta) memberHead.getItemMeta();
            memberMeta.setOwningPlayer(Bukkit.getOfflinePlayer(memberUUID));
            memberMeta.setDisplayName(ChatColor.WHITE + Bukkit.getOfflinePlayer(memberUUID).getName() + " (Member)");
            memberHead.setItemMeta(memberMeta);
            infoInventory.setItem(slot++, memberHead);
        }

        player.openInventory(infoInventory);
    }

    /**
     * Lists online teammates in chat; the owner and members share one list and officers are
     * collected separately.
     */
    public void listOnlineMembers(Player player) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        List<String> onlineMembers = new ArrayList<>();
        List<String> onlineOfficers = new ArrayList<>();
        // getPlayer by UUID returns null for players who are not online, so null means offline
        // here.
        Player owner = Bukkit.getPlayer(team.getOwner());

        if (owner != null && owner.isOnline()) {
            onlineMembers.add(ChatColor.GOLD + owner.getName() + " (Owner)");
        }

        for (UUID officerUUID : team.getOfficers()) {
            Player officer = Bukkit.getPlayer(officerUUID);
            if (officer != null && officer.isOnline()) {
                onlineOfficers.add(ChatColor.BLUE + officer.getName() + " (Officer)");
            }
        }
        for (UUID memberUUID : team.getMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && member.isOnline()) {
                onlineMembers.add(ChatColor.WHITE + member.getName() + " (Member)");
            }
        }

        // The message about nobody online is sent only when both lists are empty; the caller
        // counts as online, so it appears only if they are on neither list.
        if (onlineMembers.isEmpty() && onlineOfficers.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "No team members are currently online.");
            return;
        }

        player.sendMessage(ChatColor.GREEN + "=== Online Team Members ===");
        // Printed order is owner and members first, then officers, because officers sit in their
        // own list printed after.
        for (String memberEntry : onlineMembers) {
            player.sendMessage(memberEntry);
        }
        for (String officerEntry : onlineOfficers) {
            player.sendMessage(officerEntry);
        }
    }

    /**
     * Owners and officers may set a home at their current position; the home limit does not block
     * overwriting a home name that already exists.
     */
    public void setHome(Player player, String homeName) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }
        if (!team.getOwner().equals(player.getUniqueId()) && !team.getOfficers().contains(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the team owner or officers can set a home location.");
            return;
        }
        // At the limit a new name is refused but an existing one passes, e.g. with a limit of 3
        // and homes a, b, c, setting "b" replaces it and "d" is refused. The existing-name test
        // uses the lowercased name.
        if (team.getHomes().size() >= plugin.getMaxTeamHomes() && !team.getHomes().containsKey(homeName.toLowerCase())) {
            player.sendMessage(ChatColor.RED + "Your team has reached the maximum number of homes (" + plugin.getMaxTeamHomes() + ").");
            return;
        }

        team.setHome(homeName, player.getLocation());
        player.sendMessage(ChatColor.GREEN + "Team home '" + homeName + "' set!");
    }

    /**
     * Any team member may teleport; a null home name lists the available homes instead of
     * teleporting.
     */
    public void teleportHome(Player player, String homeName) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }
        // The empty check comes first, so a team without homes gets this message even when no name
        // was given.
        if (team.getHomes().isEmpty()) {
            player.sendMessage(ChatColor.RED + "Your team has no homes set.");
            return;
        }

        if (homeName == null) { // If no homeName specified, list the available homes
            player.sendMessage(ChatColor.GREEN + "Available homes: " + String.join(", ", team.getHomes().keySet()));
            return;
        }

        // The name goes unchanged to Team.getHome; a null result means no such home.
        Location home = team.getHome(homeName);
        if (home == null) {
            player.sendMessage(ChatColor.RED + "Home '" + homeName + "' not found.");
            return;
        }

        player.teleport(home);
        player.sendMessage(ChatColor.GREEN + "Teleported to team home '" + homeName + "'!");
    }

    /**
     * Owners and officers may delete a home; the lookup runs before removal so a missing name
     * reports "not found" instead of claiming a deletion.
     */
    public void deleteHome(Player sender, String homeName) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId()) && !team.getOfficers().contains(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner or officers can delete a home location.");
            return;
        }

        Location removedHome = team.getHome(homeName);
        if (removedHome == null) {
            sender.sendMessage(ChatColor.RED + "Home '" + homeName + "' not found.");
            return;
        }

        team.removeHome(homeName);
        sender.sendMessage(ChatColor.GREEN + "Team home '" + homeName + "' deleted!");
    }

    /**
     * Only the owner may rename. Checks run in order: name free, format, cooldown, then payment,
     * so the caller is charged only after every other check has passed.
     */
    public void renameTeam(Player player, String newName) {
        Team team = playerTeams.get(player.getUniqueId());
        if (team == null) {
            player.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the team owner can rename the team.");
            return;
        }

        // The team's own current key counts as taken, so a new name that differs from the current
        // one only in case is refused.
        if (teams.containsKey(newName.toLowerCase())) {
            player.sendMessage(ChatColor.RED + "Team name '" + newName + "' is already in use.");
            return;
        }

        if (!Pattern.matches(plugin.getTeamNameFormat(), newName)) {
            player.sendMessage(ChatColor.RED + "New team name does not match the required format: " + plugin.getTeamNameFormat());
            return;
        }

        // Check cooldown
        long currentTime = System.currentTimeMillis();
        // The cast to long happens before the multiplication, so minutes become milliseconds in
        // long arithmetic, e.g. 10 minutes is 600000 ms.
        long cooldownMillis = (long) plugin.getTeamRenameCooldown() * 60 * 1000;
        // A stored timestamp of 0 means the team was never renamed, which skips the cooldown.
        // Example: cooldown 600000 ms and last rename 450000 ms ago leave 150 seconds, shown as 2
        // minutes and 30 seconds.
        if (team.getLastRenameTimestamp() != 0 && (currentTime - team.getLastRenameTimestamp()) < cooldownMillis) {
            long remainingTime = (cooldownMillis - (currentTime - team.getLastRenameTimestamp())) / 1000;
            player.sendMessage(ChatColor.RED + "You must wait " + (remainingTime / 60) + " minutes and " + (remainingTime % 60) + " seconds before renaming your team again.");
            return;
        }

        // Check and deduct cost
        if (plugin.getEconomy() != null) {
            double cost = plugin.getTeamRenameCost();
            if (cost > 0 && !plugin.getEconomy().has(player, cost)) {
                player.sendMessage(ChatColor.RED + "You need " + plugin.getEconomy().format(cost) + " to rename your team.");
                return;
            }
            if (cost > 0) {
                plugin.getEconomy().withdrawPlayer(player, cost);
                player.sendMessage(ChatColor.GREEN + "You paid " + plugin.getEconomy().format(cost) + " to rename your team.");
            }
        } else if (plugin.getTeamRenameCost() > 0) {
            player.sendMessage(ChatColor.RED + "Economy features are disabled. Cannot rename team for a cost.");
            return;
        }


        String oldName = team.getName();

        // Update team map: remove old, add new
        teams.remove(oldName.toLowerCase());
        team.setName(newName); // Update the team object itself
        // The cooldown runs from this timestamp, which saveToConfig persists so it survives a
        // reload.
        team.setLastRenameTimestamp(currentTime); // Update timestamp
        teams.put(newName.toLowerCase(), team);

        // Update playerTeams map for all team members
        for (UUID memberUUID : team.getAllMembers()) {
            // The team object is the same, so these puts leave the mapping unchanged; online
            // members are then redisplayed with the new name.
            playerTeams.put(memberUUID, team); // Re-put to ensure the team object reference is correct
            Player memberPlayer = Bukkit.getPlayer(memberUUID);
            if (memberPlayer != null) {
                plugin.updatePlayerDisplay(memberPlayer); // Update each online member's nameplate
            }
        }

        player.sendMessage(ChatColor.GREEN + "Your team has been renamed to '" + newName + "'!");
        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.getUniqueId().equals(player.getUniqueId())) {
                member.sendMessage(ChatColor.YELLOW + "Your team has been renamed to '" + newName + "' by the owner.");
            }
        }
    }

    /**
     * Owners and officers may set the message of the day; the text is stored as given and
     * broadcast to the other online members.
     */
    public void setMotd(Player sender, String motdMessage) {
        Team team = playerTeams.get(sender.getUniqueId());
        if (team == null) {
            sender.sendMessage(ChatColor.RED + "You are not in a team.");
            return;
        }

        if (!team.getOwner().equals(sender.getUniqueId()) && !team.getOfficers().contains(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Only the team owner or officers can set the MOTD.");
            return;
        }

        team.setMotd(motdMessage);
        sender.sendMessage(ChatColor.GREEN + "Team MOTD set to: " + ChatColor.YELLOW + motdMessage);
        for (UUID memberUUID : team.getAllMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.getUniqueId().equals(sender.getUniqueId())) {
                member.sendMessage(ChatColor.YELLOW + sender.getName() + " has updated the team MOTD: " + ChatColor.GOLD + motdMessage);
            }
        }
    }

    /**
     * Removes expired invites and notifies the invited players who are online.
     */
    public void cleanupExpiredInvites() {
        long currentTime = System.currentTimeMillis();
        // removeIf on the entry set deletes expired invitations straight from the backing map
        // while iterating, and online invitees are told as each one is removed.
        pendingInvites.entrySet().removeIf(entry -> {
            // Same strict expiry test as acceptInvite, so both agree on whether an invitation has
            // lapsed.
            if (currentTime - entry.getValue().getTimestamp() > plugin.getInviteExpiryMillis()) {
                Player invitedPlayer = Bukkit.getPlayer(entry.getKey());
                if (invitedPlayer != null) {
                    invitedPlayer.sendMessage(ChatColor.RED + "Your team invitation has expired.");
                }
                return true; // Remove expired invite
            }
            return false;
        });
    }


    /**
     * Load teams from a given FileConfiguration.
     * @param config The configuration to load data from.
     */
    public void loadFromConfig(FileConfiguration config) {
        // Only teams and playerTeams are reset; pending invitations are kept across a load.
        teams.clear();
        playerTeams.clear();

        if (config.contains("teams")) {
            // Each key under "teams" is the stored team name with its case preserved; the map key
            // is lowercased below while the Team keeps the stored form.
            for (String teamName : config.getConfigurationSection("teams").getKeys(false)) {
                // Each team is loaded inside its own try, so a bad entry such as an unparsable
                // UUID is logged and skipped while the remaining teams still load.
                try {
                    String ownerUUIDStr = config.getString("teams." + teamName + ".owner");
                    UUID ownerUUID = UUID.fromString(ownerUUIDStr);
                    Team team = new Team(teamName, ownerUUID);

                    // getStringList yields an empty list when the path is absent, so a team
                    // without members or officers loads with empty lists.
                    List<String> membersStr = config.getStringList("teams." + teamName + ".members");
                    for (String memberStr : membersStr) {
                        UUID memberUUID = UUID.fromString(memberStr);
                        team.getMembers().add(memberUUID);
                        playerTeams.put(memberUUID, team);
                    }

                    List<String> officersStr = config.getStringList("teams." + teamName + ".officers");
                    for (String officerStr : officersStr) {
                        UUID officerUUID = UUID.fromString(officerStr);
                        team.getOfficers().add(officerUUID);
                        playerTeams.put(officerUUID, team);
                    }

                    // Homes are read only when the path is a section; entries that do not read
                    // back as a Location are skipped.
                    if (config.isConfigurationSection("teams." + teamName + ".homes")) {
                        for (String homeName : config.getConfigurationSection("teams." + teamName + ".homes").getKeys(false)) {
                            Location loc = config.getLocation("teams." + teamName + ".homes." + homeName);
                            if (loc != null) {
                                team.setHome(homeName, loc);
                            }
                        }
                    }
                    if (config.contains("teams." + teamName + ".motd")) {
                        team.setMotd(config.getString("teams." + teamName + ".motd"));
                    }
                    // Teams saved without a rename timestamp keep the Team default.
                    if (config.contains("teams." + teamName + ".last-rename-timestamp")) {
                        team.setLastRenameTimestamp(config.getLong("teams." + teamName + ".last-rename-timestamp"));
                    }

                    teams.put(teamName.toLowerCase(), team);
                    // The owner is indexed last, after members and officers, and only once the
                    // whole team has loaded.
                    playerTeams.put(ownerUUID, team);
                } catch (Exception e) {
                    Bukkit.getLogger().warning("Failed to load team: " + teamName + " - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Save teams to a given FileConfiguration.
     * @param config The configuration to save data to.
     */
    public void saveToConfig(FileConfiguration config) {
        // Setting "teams" to null drops the whole section, so teams deleted since the last save do
        // not linger in the file.
        config.set("teams", null); // Clear existing data before saving

        for (Team team : teams.values()) {
            String teamName = team.getName();
            // Paths use the team's display name, matching the keys that loadFromConfig reads back.
            config.set("teams." + teamName + ".owner", team.getOwner().toString());
            List<String> membersStr = new ArrayList<>();
            for (UUID memberUUID : team.getMembers()) {
                membersStr.add(memberUUID.toString());
            }
            config.set("teams." + teamName + ".members", membersStr);

            List<String> officersStr = new ArrayList<>();
            for (UUID officerUUID : team.getOfficers()) {
                officersStr.add(officerUUID.toString());
            }
            config.set("teams." + teamName + ".officers", officersStr);

            if (!team.getHomes().isEmpty()) {
                for (Map.Entry<String, Location> homeEntry : team.getHomes().entrySet()) {
                    // Each home is written as a Location value under its name, which
                    // config.getLocation reads back on load.
                    config.set("teams." + teamName + ".homes." + homeEntry.getKey(), homeEntry.getValue());
                }
            }
            // A null or empty message of the day is not written, so on load the team keeps
            // whatever the Team default is.
            if (team.getMotd() != null && !team.getMotd().isEmpty()) {
                config.set("teams." + teamName + ".motd", team.getMotd());
            }
            // Always written, including 0 for teams never renamed, so the cooldown state
            // round-trips exactly.
            config.set("teams." + teamName + ".last-rename-timestamp", team.getLastRenameTimestamp());
        }
    }
}
