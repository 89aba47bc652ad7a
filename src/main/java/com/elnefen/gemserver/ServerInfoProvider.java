/*
 * Builds a multi-line plain-text report of server, world and player state for one player, reading
 * live Bukkit values on each call. Sections are appended under header lines in a fixed order, and
 * nothing is cached between calls.
 */
package com.elnefen.gemserver;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ServerInfoProvider {

    public static String getServerInfo(Player player) {
        StringBuilder info = new StringBuilder();

        // --- 1. GENERAL SERVER INFO ---
        info.append("--- GLOBAL SERVER STATE ---\n");
        info.append("Server Version: ").append(Bukkit.getVersion()).append("\n");
        info.append("Online Players (").append(Bukkit.getOnlinePlayers().size()).append("/").append(Bukkit.getMaxPlayers()).append("): ");
        // Comma-separated names of all online players
        info.append(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.joining(", "))).append("\n");
        
        // --- 2. PERFORMANCE & TPS ---
        double[] tps = Bukkit.getTPS(); // Returns 1m, 5m, 15m averages
        // The array is read at indices 0 to 2, so it must hold at least three averages; each is
        // rounded to one decimal, e.g. 19.97 prints as 20.0.
        info.append("Performance (TPS): ").append(String.format("1m:%.1f, 5m:%.1f, 15m:%.1f", tps[0], tps[1], tps[2])).append("\n");

        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free, converted from bytes to whole mebibytes by integer
        // division, so 536,870,911 bytes reports 511MB.
        long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxMem = runtime.maxMemory() / 1048576L;
        info.append("Memory Usage: ").append(usedMem).append("MB / ").append(maxMem).append("MB\n");

        // --- 3. WORLD STATE ---
        World world = player.getWorld();
        info.append("\n--- WORLD: ").append(world.getName()).append(" ---\n");
        info.append("Time: ").append(world.getTime()).append(" (FullTime: ").append(world.getFullTime()).append(")\n");
        // Thunder is checked only while a storm is active, so a thundering flag without a storm
        // still prints Clear.
        info.append("Weather: ").append(world.hasStorm() ? (world.isThundering() ? "Thunderstorm" : "Rain") : "Clear").append("\n");
        info.append("Difficulty: ").append(world.getDifficulty()).append("\n");

        // --- 4. TARGET PLAYER CONTEXT ---
        info.append("\n--- PLAYER CONTEXT (").append(player.getName()).append(") ---\n");
        info.append("Location: X:").append(player.getLocation().getBlockX()).append(" Y:").append(player.getLocation().getBlockY()).append(" Z:").append(player.getLocation().getBlockZ()).append("\n");
        info.append("Biome: ").append(player.getLocation().getBlock().getBiome()).append("\n");
        info.append("Gamemode: ").append(player.getGameMode()).append("\n");
        // Current health is rounded to one decimal, while the max-health attribute value is
        // appended as a raw double, e.g. 18.5/20.0.
        info.append("Health: ").append(String.format("%.1f", player.getHealth())).append("/").append(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()).append("\n");
        
        info.append("Food Level: ").append(player.getFoodLevel()).append("\n");
        info.append("XP Level: ").append(player.getLevel()).append("\n");

        // --- 5. EQUIPMENT ---
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        // An empty main hand reports as AIR, which prints as Nothing instead of a material name.
        info.append("Holding: ").append(mainHand.getType() != Material.AIR ? mainHand.getType() : "Nothing").append("\n");

        if (player.isOp()) {
            info.append("Note: This player is an Operator (OP).\n");
        }

        return info.toString();
    }
}
