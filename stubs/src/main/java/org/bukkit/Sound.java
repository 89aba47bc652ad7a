// Stand-in for Paper.
package org.bukkit;

public enum Sound { ITEM_BOOK_PAGE_TURN }
