// Stand-in for Paper: an item; book meta is the only meta used.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;

public class ItemStack {

    private final Material type;
    private BookMeta meta = new BookMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public BookMeta getItemMeta() { return meta; }
    public void setItemMeta(BookMeta meta) { this.meta = meta; }
}
