// Stand-in for Paper: a world where it is always a clear noon.
package org.bukkit;

public class World {

    public String getName() { return "world"; }
    public long getFullTime() { return 6000; }
    public long getTime() { return 6000; }
    public boolean hasStorm() { return false; }
    public boolean isThundering() { return false; }
    public String getDifficulty() { return "NORMAL"; }
}
