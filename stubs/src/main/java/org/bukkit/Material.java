// Stand-in for Paper.
package org.bukkit;

public enum Material { AIR, DIAMOND_SWORD, WRITTEN_BOOK }
