// Stand-in for Paper.
package org.bukkit.command;

public record Command(String getName) {
}
