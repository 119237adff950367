// Stand-in for the Bukkit API (no registry serves it): an amount of one material, with its meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The stored meta itself comes back, so changes to it stick without setItemMeta; Bukkit
     * returns a copy.
     */
    public ItemMeta getItemMeta() {
        if (meta == null) {
            meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        }
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    // As it is written to a YAML file, tagged with its type
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.getDisplayName() != null) {
            map.put("name", meta.getDisplayName());
        }
        if (meta != null && meta.getLore() != null) {
            map.put("lore", meta.getLore());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.containsKey("name") || map.containsKey("lore")) {
            item.getItemMeta().setDisplayName((String) map.get("name"));
            item.getItemMeta().setLore((List<String>) map.get("lore"));
        }
        return item;
    }
}
