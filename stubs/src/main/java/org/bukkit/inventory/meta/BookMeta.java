// Stand-in for Paper: a book's pages.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;

public class BookMeta extends ArrayList<Component> {

    private Component title, author;

    /**
     * The title is stored but cannot be read back here.
     */
    public void title(Component title) { this.title = title; }
    public void author(Component author) { this.author = author; }
    public void addPages(Component... pages) { addAll(List.of(pages)); }
}
