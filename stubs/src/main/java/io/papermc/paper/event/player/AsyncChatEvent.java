// Stand-in for Paper: chat is not broadcast here, so there is nothing to cancel.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public record AsyncChatEvent(Player getPlayer, Component message) {

    public void setCancelled(boolean cancelled) {}
}
