// Stand-in for the Bukkit API (no registry serves it): a player clicks a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;

    public InventoryClickEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }
}
