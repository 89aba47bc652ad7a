// Stand-in for Paper.
package org.bukkit;

public enum Material { AIR, WRITTEN_BOOK }
