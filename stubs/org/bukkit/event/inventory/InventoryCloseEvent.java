// Stand-in for the Bukkit API (no registry serves it): a player closes an inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Bukkit's close event cannot be cancelled.
 */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
