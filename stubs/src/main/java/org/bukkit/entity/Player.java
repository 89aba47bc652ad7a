// Stand-in for Paper.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

    /**
     * A new random id per object, so a player who rejoins gets a new one; Paper keeps one per
     * account.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final boolean op;

    public Player(String name, boolean op) {
        super(name);
        this.op = op;
    }

    public UUID getUniqueId() { return uniqueId; }
    public boolean isOp() { return op; }
    public World getWorld() { return new World(); }
    public Location getLocation() { return new Location(10.5, 64, -3.5); }
    public String getGameMode() { return "SURVIVAL"; }
    public double getHealth() { return 20; }
    public Attribute getAttribute(Attribute attribute) { return attribute; }
    public int getFoodLevel() { return 20; }
    public int getLevel() { return 0; }
    public PlayerInventory getInventory() { return inventory; }
    public void sendActionBar(Component message) { show("[action bar] " + plain(message)); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { show("[sound] " + sound); }

    public void openBook(Book book) {
        String shown = "[book] " + plain(book.title());
        for (Component page : book.pages()) shown += "\n[page] " + plain(page);
        show(shown);
    }

    public void kick(Component reason) {
        show("[kicked] " + plain(reason));
        Bukkit.getOnlinePlayers().remove(this);
    }
}
