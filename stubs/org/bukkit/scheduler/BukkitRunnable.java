// Stand-in for the Bukkit API (no registry serves it): a task the server's scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    // Runs after delay ticks, then every period ticks
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().scheduleTimer(this, delay, period);
    }
}
