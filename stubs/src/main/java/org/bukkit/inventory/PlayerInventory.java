// Stand-in for Paper: a player's items; the hand is empty.
package org.bukkit.inventory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Material;

public class PlayerInventory extends CopyOnWriteArrayList<ItemStack> {

    public ItemStack getItemInMainHand() { return new ItemStack(Material.AIR); }
    public void addItem(ItemStack... items) { addAll(List.of(items)); }
}
