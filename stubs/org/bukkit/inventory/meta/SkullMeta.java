// Stand-in for the Bukkit API (no registry serves it): the meta of a player's head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;

    public void setOwningPlayer(OfflinePlayer owningPlayer) {
        this.owningPlayer = owningPlayer;
    }
}
