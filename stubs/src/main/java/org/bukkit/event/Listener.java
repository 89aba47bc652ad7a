// Stand-in for Paper.
package org.bukkit.event;

public interface Listener {
}
