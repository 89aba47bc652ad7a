// Stand-in for Paper.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {

    private final String name;
    private final StringBuffer screen = new StringBuffer();

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }
    public String screen() { return screen.toString(); }
    /**
     * Keeps only plain text, so colors and styles are dropped.
     */
    public void sendMessage(Component message) { show(plain(message)); }
    protected static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    protected void show(String text) {
        System.out.println("[" + name + "] " + text);
        screen.append(text).append('\n');
    }
}
