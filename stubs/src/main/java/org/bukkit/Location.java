// Stand-in for Paper: a position in a world of plains.
package org.bukkit;

public record Location(double x, double y, double z) {

    public record Block(String getBiome) {}

    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return new Block("PLAINS"); }
}
