/*
 * Bukkit plugin entry point that wires team, alliance and team-vault handling to the server. On
 * enable it reads config.yml and data.yml, it routes the /team and /ally subcommands to the
 * managers, and on disable it saves everything. Event handlers block friendly fire between allies,
 * lock the team info view, save vault inventories when they close, and rewrite chat. Three
 * in-memory UUID sets hold per-player toggles for role prefixes, team-only chat and ally-only
 * chat; the command handlers, the chat listener and updatePlayerDisplay all share them, and they
 * start empty on every enable.
 */
package com.yourname.teams999;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Teams999 extends JavaPlugin implements Listener {

    /**
     * Both team managers are created in onEnable before any data is read; their loadFromConfig and
     * saveToConfig calls are driven from loadData and saveData here.
     */
    private TeamManager teamManager;
    private AllianceManager allianceManager;
    /**
     * Built only after the config is read and the data folder is ensured, then loaded with
     * loadVaults and saved on close or disable.
     */
    private VaultManager vaultManager;
    /**
     * Set by loadData; dataConfig stays null if data.yml could not be created, and saveData then
     * writes nothing.
     */
    private File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Stays null when Vault or an economy provider is missing; getEconomy returns it as is, so
     * callers must handle null.
     */
    private Economy econ = null;

    // Config settings
    private long inviteExpiryMillis;
    /**
     * Never below 2 once loadConfigSettings has clamped it.
     */
    private int maxTeamSize;
    private double teamRenameCost;
    private int teamRenameCooldown;
    /**
     * A regular expression, not a display format; the default accepts 3 to 16 letters, digits or
     * underscores, e.g. Red_Team matches and ab does not.
     */
    private String teamNameFormat;
    /**
     * When false, damage between players of two allied teams is cancelled in
     * onEntityDamageByEntity.
     */
    private boolean allianceFriendlyFire;
    private int maxTeamHomes;

    // Role prefix toggle
    private Set<UUID> rolesEnabled;

    // Team chat / Ally chat toggles
    private Set<UUID> teamChatEnabled;
    /**
     * Team and ally chat modes are exclusive, because turning either on removes the player from
     * the other set, so a UUID is in at most one of them. saveData writes none of the three toggle
     * sets, so every toggle resets when the plugin is enabled again.
     */
    private Set<UUID> allyChatEnabled;

    /**
     * Config values are read before data is loaded and before any names are rebuilt, so the
     * managers and displays see the configured limits.
     */
    @Override
    public void onEnable() {
        // Initialize Vault economy
        if (!setupEconomy()) {
            // Only logs the problem; the plugin keeps running with econ null.
            getLogger().severe("Vault not found! Economy features will be disabled.");
        }

        teamManager = new TeamManager(this);
        allianceManager = new AllianceManager(this);

        getServer().getPluginManager().registerEvents(this, this);

        rolesEnabled = new HashSet<>();
        teamChatEnabled = new HashSet<>();
        allyChatEnabled = new HashSet<>();

        // Load configuration
        saveDefaultConfig();
        // saveDefaultConfig writes the bundled config.yml only when none exists, so edits are
        // kept; loadConfigSettings then reads the values once.
        loadConfigSettings();

        // Ensure data folder exists
        if (!getDataFolder().exists()) {
            // Needed before loadData creates data.yml inside this folder.
            getDataFolder().mkdirs();
        }
        vaultManager = new VaultManager(this);

        // Load persistent data
        loadData();
        vaultManager.loadVaults();

        // Schedule cleanup task for expired invites (runs every 5 minutes)
        new BukkitRunnable() {
            @Override
            public void run() {
                // 6000 ticks is five minutes at the standard 20 ticks per second; the first run
                // also waits one full period.
                teamManager.cleanupExpiredInvites();
            }
        }.runTaskTimer(this, 6000L, 6000L);

        // Update all players currently online
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Players already online during a reload get no join event, so their names are rebuilt
            // here.
            updatePlayerDisplay(online);
        }

        getLogger().info("Teams999 plugin has been enabled!");
    }

    // Setup Vault Economy
    private boolean setupEconomy() {
        // Returns false in three cases: the Vault plugin is absent, no Economy service is
        // registered, or the registration yields a null provider.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    // Load config settings
    private void loadConfigSettings() {
        FileConfiguration config = getConfig();
        // The config value is in minutes, e.g. the default 5 becomes 5 * 60 * 1000 = 300000 ms.
        inviteExpiryMillis = config.getLong("team.invite-expiry", 5) * 60 * 1000;
        maxTeamSize = config.getInt("team.max-size", 10);
        // Values below 2 are raised to 2, e.g. a configured 1 or 0 becomes 2.
        if (maxTeamSize < 2) {
            maxTeamSize = 2;
        }
        teamRenameCost = config.getDouble("team.rename-cost", 1000.0);
        teamRenameCooldown = config.getInt("team.rename-cooldown", 60);
        teamNameFormat = config.getString("team.name-format", "^[a-zA-Z0-9_]{3,16}$");
        allianceFriendlyFire = config.getBoolean("alliances.friendly-fire", false);
        maxTeamHomes = config.getInt("team.max-homes", 3);
    }

    @Override
    public void onDisable() {
        // Teams and alliances go to data.yml first, then vault contents are saved through
        // VaultManager.
        saveData();
        vaultManager.saveVaults();
        getLogger().info("Teams999 plugin has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders are rejected; every branch below uses the pattern
        // variable player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Both commands share this handler; any other command name falls through to return true
        // with no output.
        if (command.getName().equalsIgnoreCase("team")) {
            if (args.length == 0) {
                sendHelp(player);
                return true;
            }

            // Subcommands match in any case and unknown ones show the help page; arguments beyond
            // those a branch reads are ignored.
            switch (args[0].toLowerCase()) {
                case "create":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team create <name>");
                        return true;
                    }
                    // Subcommands that may change the sender's team or role rebuild the sender's
                    // display right after the manager call; updatePlayerDisplay is called for the
                    // sender only.
                    teamManager.createTeam(player, args[1]);
                    updatePlayerDisplay(player);
                    break;

                case "disband":
                    teamManager.disbandTeam(player);
                    updatePlayerDisplay(player);
                    break;

                case "invite":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team invite <player>");
                        return true;
                    }
                    teamManager.invitePlayer(player, args[1]);
                    break;

                case "accept":
                    teamManager.acceptInvite(player);
                    updatePlayerDisplay(player);
                    break;

                case "leave":
                    teamManager.leaveTeam(player);
                    updatePlayerDisplay(player);
                    break;

                case "promote":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team promote <player>");
                        return true;
                    }
                    teamManager.promotePlayer(player, args[1]);
                    updatePlayerDisplay(player);
                    break;

                case "demote":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team demote <player>");
                        return true;
                    }
                    teamManager.demotePlayer(player, args[1]);
                    updatePlayerDisplay(player);
                    break;

                case "info":
                    teamManager.showTeamInfo(player);
                    break;

                case "online":
                    teamManager.listOnlineMembers(player);
                    break;

                case "sethome":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team sethome <name>");
                        return true;
                    }
                    teamManager.setHome(player, args[1]);
                    break;

                case "home":
                    // A missing home name is passed as null, and teleportHome decides what that
                    // means.
                    teamManager.teleportHome(player, args.length > 1 ? args[1] : null);
                    break;

                case "delhome":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team delhome <name>");
                        return true;
                    }
                    teamManager.deleteHome(player, args[1]);
                    break;

                case "chat":
                    toggleTeamChat(player);
                    break;

                case "rename":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team rename <new-name>");
                        return true;
                    }
                    teamManager.renameTeam(player, args[1]);
                    break;

                case "motd":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /team motd <message>");
                        return true;
                    }
                    // Everything after the subcommand is rejoined with single spaces, e.g. /team
                    // motd meet at spawn stores "meet at spawn".
                    String motd = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    teamManager.setMotd(player, motd);
                    break;

                case "roles":
                    // Only a second word equal to toggle, in any case, flips the setting; a bare
                    // /team roles only prints usage.
                    if (args.length >= 2 && args[1].equalsIgnoreCase("toggle")) {
                        toggleRoles(player);
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "Usage: /team roles toggle");
                    }
                    break;

                case "vault":
                    vaultManager.openVault(player);
                    break;

                default:
                    sendHelp(player);
            }
        } else if (command.getName().equalsIgnoreCase("ally")) {
            if (args.length == 0) {
                sendAllyHelp(player);
                return true;
            }

            switch (args[0].toLowerCase()) {
                case "invite":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /ally invite <team>");
                        return true;
                    }
                    allianceManager.inviteTeam(player, args[1]);
                    break;

                case "accept":
                    allianceManager.acceptInvite(player);
                    break;

                case "decline":
                    allianceManager.declineInvite(player);
                    break;

                case "break":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /ally break <team>");
                        return true;
                    }
                    allianceManager.breakAlliance(player, args[1]);
                    break;

                case "chat":
                    toggleAllyChat(player);
                    break;

                default:
                    sendAllyHelp(player);
            }
        }
        // Always true, so Bukkit never prints the plugin.yml usage text, even for the
        // unknown-command branch.
        return true;
    }

    /**
     * Flips membership in rolesEnabled and then rebuilds the display name, because the role prefix
     * is part of it.
     */
    private void toggleRoles(Player player) {
        UUID uuid = player.getUniqueId();
        if (rolesEnabled.contains(uuid)) {
            rolesEnabled.remove(uuid);
            player.sendMessage(ChatColor.YELLOW + "Role prefix in chat disabled.");
        } else {
            rolesEnabled.add(uuid);
            player.sendMessage(ChatColor.GREEN + "Role prefix in chat enabled.");
        }
        updatePlayerDisplay(player);
    }

    /**
     * Turning team chat on also turns ally chat off; turning it off leaves both off, which returns
     * the player to public chat.
     */
    private void toggleTeamChat(Player player) {
        UUID uuid = player.getUniqueId();
        if (teamChatEnabled.contains(uuid)) {
            teamChatEnabled.remove(uuid);
            player.sendMessage(ChatColor.GREEN + "Now everyone can see your messages.");
        } else {
            teamChatEnabled.add(uuid);
            allyChatEnabled.remove(uuid);
            player.sendMessage(ChatColor.YELLOW + "Only team members can see your messages now.");
        }
    }

    /**
     * Mirror of toggleTeamChat: enabling ally chat clears team chat, and disabling it leaves the
     * player in public chat.
     */
    private void toggleAllyChat(Player player) {
        UUID uuid = player.getUniqueId();
        if (allyChatEnabled.contains(uuid)) {
            allyChatEnabled.remove(uuid);
            player.sendMessage(ChatColor.GREEN + "Now everyone can see your messages.");
        } else {
            allyChatEnabled.add(uuid);
            teamChatEnabled.remove(uuid);
            player.sendMessage(ChatColor.YELLOW + "Only allied members can see your messages now.");
        }
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== Teams999 Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/team create <name> " + ChatColor.GRAY + "- Create a new team");
        player.sendMessage(ChatColor.YELLOW + "/team disband " + ChatColor.GRAY + "- Disband your team (Owner only)");
        player.sendMessage(ChatColor.YELLOW + "/team invite <player> " + ChatColor.GRAY + "- Invite a player to your team");
        player.sendMessage(ChatColor.YELLOW + "/team accept " + ChatColor.GRAY + "- Accept a team invitation");
        player.sendMessage(ChatColor.YELLOW + "/team leave " + ChatColor.GRAY + "- Leave your current team");
        player.sendMessage(ChatColor.YELLOW + "/team promote <player> " + ChatColor.GRAY + "- Promote a member to officer");
        player.sendMessage(ChatColor.YELLOW + "/team demote <player> " + ChatColor.GRAY + "- Demote an officer to member");
        player.sendMessage(ChatColor.YELLOW + "/team info " + ChatColor.GRAY + "- View team information");
        player.sendMessage(ChatColor.YELLOW + "/team online " + ChatColor.GRAY + "- List online team members");
        player.sendMessage(ChatColor.YELLOW + "/team sethome <name> " + ChatColor.GRAY + "- Set a named team home (Leaders only)");
        player.sendMessage(ChatColor.YELLOW + "/team home [name] " + ChatColor.GRAY + "- Teleport to a team home");
        player.sendMessage(ChatColor.YELLOW + "/team delhome <name> " + ChatColor.GRAY + "- Delete a named team home (Leaders only)");
        player.sendMessage(ChatColor.YELLOW + "/team chat " + ChatColor.GRAY + "- Toggle team-only chat");
        player.sendMessage(ChatColor.YELLOW + "/team roles toggle " + ChatColor.GRAY + "- Toggle role prefix in chat");
        player.sendMessage(ChatColor.YELLOW + "/team vault " + ChatColor.GRAY + "- Access the team vault");
        player.sendMessage(ChatColor.YELLOW + "/team rename <new-name> " + ChatColor.GRAY + "- Rename your team (Owner only)");
        player.sendMessage(ChatColor.YELLOW + "/team motd <message> " + ChatColor.GRAY + "- Set team message of the day");
    }

    private void sendAllyHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== Alliance Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/ally invite <team> " + ChatColor.GRAY + "- Invite a team to form an alliance");
        player.sendMessage(ChatColor.YELLOW + "/ally accept " + ChatColor.GRAY + "- Accept an alliance invitation");
        player.sendMessage(ChatColor.YELLOW + "/ally decline " + ChatColor.GRAY + "- Decline an alliance invitation");
        player.sendMessage(ChatColor.YELLOW + "/ally break <team> " + ChatColor.GRAY + "- Break an alliance with a team");
        player.sendMessage(ChatColor.YELLOW + "/ally chat " + ChatColor.GRAY + "- Toggle alliance-only chat");
    }

    // Event to prevent moving items in team info GUI
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every click in a view whose title contains Team Info is cancelled, in the top inventory
        // and in the player's own, so nothing can be moved while it is open.
        if (event.getView().getTitle().contains("Team Info")) {
            event.setCancelled(true);
        }
    }

    // Save vault contents when a vault inventory is closed
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // The title must begin with the blue colour code followed by "Team Vault: "; the full
        // title, colour codes included, is passed along with the inventory.
        if (event.getView().getTitle().startsWith(ChatColor.BLUE + "Team Vault: ")) {
            vaultManager.saveVault(event.getInventory(), event.getView().getTitle());
        }
    }

    // Prevent damage between allies if friendly-fire is disabled
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // An arrow or other projectile counts as a hit by whoever shot it
        Object source = event.getDamager() instanceof Projectile ? ((Projectile) event.getDamager()).getShooter() : event.getDamager();
        // A shooter can be a non-player source such as a dispenser, and this check drops that case
        // along with non-player victims.
        if (source instanceof Player && event.getEntity() instanceof Player) {
            Player damager = (Player) source;
            Player target = (Player) event.getEntity();

            Team damagerTeam = teamManager.getPlayerTeam(damager.getUniqueId());
            Team targetTeam = teamManager.getPlayerTeam(target.getUniqueId());

            // Only hits between two different teams are handled here; players without a team, or
            // on the same team, pass through. Teams are compared by reference, so both lookups
            // must return the same object for the same team.
            if (damagerTeam != null && targetTeam != null && damagerTeam != targetTeam) {
                // E.g. with friendly fire off, an arrow from a member of Red into a member of Blue
                // is cancelled when Red and Blue are allied; with it on, the hit goes through.
                if (allianceManager.areAllied(damagerTeam.getName(), targetTeam.getName()) && !allianceFriendlyFire) {
                    event.setCancelled(true);
                    damager.sendMessage(ChatColor.RED + "You cannot harm your allies!");
                }
            }
        }
    }

    // Handle chat for role prefix, team chat, and ally chat
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // AsyncPlayerChatEvent may fire off the main server thread. Team chat is checked first,
        // then ally chat, and only then is the public format set.
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        Team team = teamManager.getPlayerTeam(uuid);

        if (teamChatEnabled.contains(uuid)) {
            // Cancelling stops the normal broadcast, so the message reaches only the online
            // members that this loop sends it to.
            event.setCancelled(true);
            // A player who left their team while the toggle was on loses it here, and this one
            // message is dropped rather than sent publicly.
            if (team == null) {
                player.sendMessage(ChatColor.RED + "You are not in a team. Team chat disabled.");
                teamChatEnabled.remove(uuid);
                return;
            }
            String message = event.getMessage();
            String prefix = "";
            if (rolesEnabled.contains(uuid)) {
                prefix = getRolePrefix(team, uuid);
            }
            String formattedMessage = ChatColor.GREEN + "[Team] " + prefix + player.getName() + ChatColor.WHITE + ": " + message;

            for (UUID memberId : team.getAllMembers()) {
                // Bukkit.getPlayer returns null for offline members, and those are skipped.
                Player member = Bukkit.getPlayer(memberId);
                if (member != null && member.isOnline()) {
                    member.sendMessage(formattedMessage);
                }
            }
            return;
        }

        if (allyChatEnabled.contains(uuid)) {
            event.setCancelled(true);
            if (team == null) {
                player.sendMessage(ChatColor.RED + "You are not in a team. Ally chat disabled.");
                allyChatEnabled.remove(uuid);
                return;
            }
            String message = event.getMessage();
            // Unlike team chat, ally messages carry the team name but no role prefix, even when
            // roles are on.
            String formattedMessage = ChatColor.AQUA + "[Ally] [" + team.getName() + "] " + player.getName() + ChatColor.WHITE + ": " + message;

            // Recipients are exactly the set getAlliedMembers returns for this team; offline ones
            // are skipped as in team chat.
            Set<UUID> alliedMembers = allianceManager.getAlliedMembers(team);
            for (UUID memberId : alliedMembers) {
                Player member = Bukkit.getPlayer(memberId);
                if (member != null && member.isOnline()) {
                    member.sendMessage(formattedMessage);
                }
            }
            return;
        }

        if (rolesEnabled.contains(uuid) && team != null) {
            String prefix = getRolePrefix(team, uuid);
            // Bukkit fills %1$s with the sender's display name and %2$s with the message; role
            // mode puts the role prefix where the green team tag would go.
            event.setFormat(prefix + "%1$s" + ChatColor.WHITE + ": %2$s");
        } else if (team != null) {
            String teamTag = ChatColor.GREEN + "[" + team.getName() + "] " + ChatColor.RESET;
            event.setFormat(teamTag + "%1$s: %2$s");
        } else {
            // Players without a team get a plain name: message format.
            event.setFormat("%1$s: %2$s");
        }
    }

    // Get role prefix for chat
    private String getRolePrefix(Team team, UUID uuid) {
        // The owner is checked first, so an owner also listed as an officer gets Owner; a UUID in
        // none of the lists gets an empty prefix.
        if (team.getOwner().equals(uuid)) {
            return ChatColor.GOLD + "[Owner] ";
        } else if (team.getOfficers().contains(uuid)) {
            return ChatColor.BLUE + "[Officer] ";
        } else if (team.getMembers().contains(uuid)) {
            return ChatColor.WHITE + "[Member] ";
        }
        return "";
    }

    // Update player display (tab list, nametag, display name)
    public void updatePlayerDisplay(Player player) {
        // The tab list name and nametag get only the team tag, while the display name also gets
        // the role prefix when roles are on. E.g. an officer Steve of team Red with roles on shows
        // as [Red] [Officer] Steve in the display name and [Red] Steve elsewhere. Each tag ends
        // with RESET so its colour does not spill into the name.
        UUID uuid = player.getUniqueId();
        Team team = teamManager.getPlayerTeam(uuid);

        String teamTag = "";
        if (team != null) {
            teamTag = ChatColor.GREEN + "[" + team.getName() + "] " + ChatColor.RESET;
        }

        String rolePrefix = "";
        if (rolesEnabled.contains(uuid) && team != null) {
            if (team.getOwner().equals(uuid)) {
                rolePrefix = ChatColor.GOLD + "[Owner] " + ChatColor.RESET;
            } else if (team.getOfficers().contains(uuid)) {
                rolePrefix = ChatColor.BLUE + "[Officer] " + ChatColor.RESET;
            } else if (team.getMembers().contains(uuid)) {
                rolePrefix = ChatColor.WHITE + "[Member] " + ChatColor.RESET;
            }
        }

        String baseName = player.getName();

        // Set tab list name
        player.setPlayerListName(teamTag + baseName);

        // Set display name (includes role prefix)
        player.setDisplayName(teamTag + rolePrefix + baseName);

        // Set nametag
        player.setCustomName(teamTag + baseName);
        // The nametag is made visible even for players with no team, in which case it is just
        // their name.
        player.setCustomNameVisible(true);
    }

    // Update player display on join and handle MOTD
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Rebuilt on every join because quit resets the names and they are not stored.
        updatePlayerDisplay(player);

        // Notify team MOTD on join
        Team team = teamManager.getPlayerTeam(player.getUniqueId());
        // A null or empty MOTD is skipped.
        if (team != null && team.getMotd() != null && !team.getMotd().isEmpty()) {
            player.sendMessage(ChatColor.GOLD + "Team MOTD: " + ChatColor.YELLOW + team.getMotd());
        }
    }

    // Clean display data on quit
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Setting the names to null returns them to the player's default. The toggle sets are not
        // touched, so chat and role modes survive a rejoin until the plugin is enabled again.
        player.setPlayerListName(null);
        player.setDisplayName(null);
        player.setCustomName(null);
        player.setCustomNameVisible(false);
    }

    private void loadData() {
        // On a first run an empty data.yml is created; if that fails, the method returns early,
        // nothing is loaded and dataConfig stays null.
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create data.yml file!");
                return;
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Teams are loaded before alliances, and saveData writes them in the same order.
        teamManager.loadFromConfig(dataConfig);
        allianceManager.loadFromConfig(dataConfig);
        getLogger().info("Team data loaded successfully!");
    }

    private void saveData() {
        // Skipped when loadData never set dataConfig. Save errors are only logged, so changes made
        // since the last load are lost.
        if (dataConfig != null) {
            teamManager.saveToConfig(dataConfig);
            allianceManager.saveToConfig(dataConfig);
            try {
                dataConfig.save(dataFile);
                getLogger().info("Team data saved successfully!");
            } catch (IOException e) {
                getLogger().severe("Could not save data to " + dataFile);
            }
        }
    }

    // Getters for managers and config values
    public TeamManager getTeamManager() {
        // These getters expose the managers and the config values; the values are those read at
        // enable time, since loadConfigSettings runs only in onEnable.
        return teamManager;
    }

    public AllianceManager getAllianceManager() {
        return allianceManager;
    }

    public int getMaxTeamSize() {
        return maxTeamSize;
    }

    public long getInviteExpiryMillis() {
        return inviteExpiryMillis;
    }

    /**
     * Null when setupEconomy failed.
     */
    public Economy getEconomy() {
        return econ;
    }

    public double getTeamRenameCost() {
        return teamRenameCost;
    }

    public int getTeamRenameCooldown() {
        return teamRenameCooldown;
    }

    public String getTeamNameFormat() {
        return teamNameFormat;
    }

    public int getMaxTeamHomes() {
        return maxTeamHomes;
    }
}
