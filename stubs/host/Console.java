// Stand-in for a Minecraft server with Vault: a console that loads Teams999 as a server does and reads
// lines from standard input (see the README). It prints what each player is sent as "[NAME] message",
// colours stripped, and the log lines.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final PrintStream out;
    private final Server server;
    private final Economy economy; // null when Vault is absent
    private final JavaPlugin plugin;
    private final Set<String> commands; // plugin.yml's commands
    private final CommandSender consoleSender;
    private final File userCache; // The names of the players the server has seen, one a line

    // Loads the plug-in of plugin.yml with its data folder in plugins/, Vault beside it unless told not to, and enables it
    @SuppressWarnings("unchecked")
    public Console(File folder, PrintStream out, boolean vault) throws IOException, ReflectiveOperationException {
        this.out = out;
        consoleSender = message -> out.println("[CONSOLE] " + ChatColor.stripColor(message));
        folder.mkdirs();
        server = new Server(out, logger("", out));
        Bukkit.setServer(server);
        userCache = new File(folder, "usercache.txt");
        if (userCache.exists()) {
            Files.readAllLines(userCache.toPath()).forEach(server::playerNamed);
        }
        economy = vault ? new Economy() : null;
        if (vault) {
            server.getPluginManager().addPlugin("Vault", new JavaPlugin());
            server.getServicesManager().register(Economy.class, economy);
        }
        Map<String, Object> description;
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(folder, "plugins/" + name), logger("[" + name + "] ", out));
        server.getPluginManager().addPlugin(name, plugin);
        plugin.onEnable();
    }

    private static Logger logger(String prefix, PrintStream out) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + prefix + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // Does what one line says; false when it says stop
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "":
                break;
            case "stop":
                return false;
            case "join": {
                Player player = server.playerNamed(words[1]);
                player.setOnline(true);
                out.println(player.getName() + " joined the game");
                call(new PlayerJoinEvent(player));
                break;
            }
            case "quit": {
                Player player = online(words[1]);
                close(player);
                call(new PlayerQuitEvent(player));
                player.setOnline(false);
                out.println(player.getName() + " left the game");
                break;
            }
            case "attack": {
                Player damager = online(words[1]);
                Player target = online(words[2]);
                boolean cancelled = call(new EntityDamageByEntityEvent(damager, target)).isCancelled();
                out.println(damager.getName() + " hits " + target.getName() + ": " + (cancelled ? "cancelled" : "the hit went through"));
                break;
            }
            case "move":
                online(words[1]).teleport(new Location("world", Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                break;
            case "put": {
                Player player = online(words[1]);
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    out.println(player.getName() + " has no inventory open");
                } else if (call(new InventoryClickEvent(view)).isCancelled()) {
                    out.println(player.getName() + "'s click is cancelled");
                } else {
                    view.getTopInventory().setItem(Integer.parseInt(words[2]), new ItemStack(Material.valueOf(words[3].toUpperCase()), Integer.parseInt(words[4])));
                    out.println(player.getName() + " puts " + words[4] + " " + words[3].toUpperCase() + " in slot " + words[2]);
                }
                break;
            }
            case "close":
                close(online(words[1]));
                break;
            case "money":
                if (economy == null) {
                    out.println("Vault is not on this server");
                } else {
                    economy.setBalance(server.playerNamed(words[1]), Double.parseDouble(words[2]));
                }
                break;
            case "tick":
                server.tick(Long.parseLong(words[1]));
                break;
            case "who":
                for (Player player : server.getOnlinePlayers()) {
                    out.println(player.getName() + ": tab list '" + ChatColor.stripColor(player.getPlayerListName())
                            + "', display name '" + ChatColor.stripColor(player.getDisplayName())
                            + "', name tag '" + ChatColor.stripColor(player.getCustomName()) + "'"
                            + (player.isCustomNameVisible() ? "" : " (hidden)") + ", at " + player.getLocation());
                }
                break;
            default:
                if (words[0].startsWith("/")) {
                    command(consoleSender, words);
                    break;
                }
                Player player = online(words[0]);
                if (words.length > 1 && words[1].startsWith("/")) {
                    command(player, Arrays.copyOfRange(words, 1, words.length));
                } else {
                    chat(player, line.trim().substring(words[0].length()).trim());
                }
        }
        return true;
    }

    // Routes a command of plugin.yml to the plug-in
    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1).toLowerCase();
        // Only the command names listed in plugin.yml get through; their aliases do not, unlike
        // Bukkit, which registers aliases too.
        if (!commands.contains(label)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
    }

    // Unless the chat event is cancelled, every online player gets the line made from its format
    private void chat(Player player, String message) {
        // The event runs on the calling thread, unlike Bukkit, which usually fires it off the main
        // thread. Every online player gets the line, not just the event's recipients as in Bukkit.
        // The formatted text is the original message, so a listener that changes the event's
        // message has no effect, whereas Bukkit formats the event's message.
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(player, message));
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), player.getDisplayName(), message);
            for (Player online : server.getOnlinePlayers()) {
                online.sendMessage(line);
            }
        }
    }

    private void close(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view != null) {
            player.closeInventory();
            call(new InventoryCloseEvent(view));
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private <T extends Event> T call(T event) {
        return server.getPluginManager().callEvent(event);
    }

    public void stop() throws IOException {
        plugin.onDisable();
        Files.write(userCache.toPath(), server.getOfflinePlayers().stream().map(Player::getName).toList());
    }

    // java host.Console SERVER_FOLDER [novault]: plays the server until "stop" or the end of input
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: host.Console SERVER_FOLDER [novault]");
            System.exit(2);
        }
        Console console = new Console(new File(args[0]), System.out, !(args.length > 1 && args[1].equals("novault")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!console.line(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("Could not do '" + line.trim() + "': " + e.getMessage());
            }
        }
        console.stop();
    }
}
