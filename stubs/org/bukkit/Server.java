// Stand-in for the Bukkit API (no registry serves it): the server's players, plug-ins, services and
// scheduled tasks. The console (host.Console) drives it.
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
    private final Map<UUID, Player> players = new LinkedHashMap<>(); // Every player seen
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<long[]> taskTimes = new ArrayList<>(); // Next tick and period of each task
    private final PrintStream console;
    private final Logger logger;
    private long ticks;

    public Server(PrintStream console, Logger logger) {
        this.console = console;
        this.logger = logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Logger getLogger() {
        return logger;
    }

    // The player of that name, seen from now on; the same UUID for the same name, as in offline mode
    public Player playerNamed(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(uuid, id -> new Player(id, name, console));
    }

    public Player getPlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        OfflinePlayer player = players.get(uuid);
        return player != null ? player : () -> null;
    }

    public Collection<Player> getOfflinePlayers() {
        return players.values();
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public void scheduleTimer(Runnable task, long delay, long period) {
        tasks.add(task);
        taskTimes.add(new long[] {ticks + delay, period});
    }

    // Ticks pass; each task that falls due runs
    public void tick(long count) {
        for (long i = 0; i < count; i++) {
            ticks++;
            for (int t = 0; t < tasks.size(); t++) {
                long[] time = taskTimes.get(t);
                if (ticks >= time[0]) {
                    time[0] += time[1];
                    tasks.get(t).run();
                }
            }
        }
    }
}
