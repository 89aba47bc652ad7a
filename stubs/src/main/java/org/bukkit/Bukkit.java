// Stand-in for Paper.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    public static Server getServer() { return server; }
    public static String getVersion() { return "stand-in"; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static int getMaxPlayers() { return 20; }
    /**
     * Fixed at 20 here; Paper reports measured ticks per second.
     */
    public static double[] getTPS() { return new double[] {20, 20, 20}; }
    public static Server getPluginManager() { return server; }
}
