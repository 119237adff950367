// Stand-in for the Bukkit API (no registry serves it): a chest-like set of slots with a title.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final String title;
    private ItemStack[] contents;

    public Inventory(int size, String title) {
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        contents = Arrays.copyOf(items, contents.length);
    }
}
