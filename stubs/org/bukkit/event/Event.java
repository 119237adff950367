// Stand-in for the Bukkit API (no registry serves it): an event that listeners may cancel.
package org.bukkit.event;

/**
 * Bukkit's Event has no cancel flag; only Cancellable events do.
 */
public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
