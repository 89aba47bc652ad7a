/*
 * Holds per-player state for a Gemini chat feature, keyed by UUID: cooldown deadlines, the newest
 * answer book, and parallel lists of questions and their answer books. Settings come from the
 * config: the terms flag, the API key and the cooldown length. /gemini lists the questions or
 * reopens an answer by its number. Any other command with the argument keep hands out the newest
 * answer as a written book.
 */
package com.elnefen.gemserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class GemServer extends JavaPlugin {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Epoch milliseconds when each cooldown ends; no entry means no cooldown. Concurrent maps and
     * copy-on-write lists let threads read and append without locks.
     */
    private final Map<UUID, Long> cooldownEnds = new ConcurrentHashMap<>();
    private final Map<UUID, Book> lastBooks = new ConcurrentHashMap<>();
    private final Map<UUID, List<String>> questions = new ConcurrentHashMap<>();
    private final Map<UUID, List<Book>> answers = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
    }

    public boolean isTosAccepted() {
        return getConfig().getBoolean("accept-tos", false);
    }

    public void handleBlockedAttempt(Player player) {
        player.sendMessage(MM.deserialize("<red>Gemini is off until the owner accepts its terms in config.yml."));
    }

    // Null when unset.
    public String getApiKey() {
        String apiKey = getConfig().getString("api-key", "");
        // A missing key falls back to empty, so both give null; a blank key such as a single space
        // is returned as is.
        return apiKey.isEmpty() ? null : apiKey;
    }

    public boolean isOnCooldown(UUID uuid) {
        return getRemainingCooldown(uuid) > 0;
    }

    public long getRemainingCooldown(UUID uuid) {
        // Rounds up to whole seconds: 1,500 ms left gives (1500 + 999) / 1000 = 2, 1 ms left gives
        // 1, and a passed deadline gives 0.
        return Math.max(0, (cooldownEnds.getOrDefault(uuid, 0L) - System.currentTimeMillis() + 999) / 1000);
    }

    public void setCooldown(UUID uuid) {
        // A length of 0 sets the deadline to now, so the player is never on cooldown; 1.5 seconds
        // gives a deadline 1,500 ms ahead.
        cooldownEnds.put(uuid, System.currentTimeMillis() + (long) (getConfig().getDouble("cooldown-seconds", 30) * 1000));
    }

    public void logInteraction(String playerName, String question) {
        getLogger().info(playerName + " asked Gemini: " + question);
    }

    public void setLastBook(UUID uuid, Book book) {
        lastBooks.put(uuid, book);
    }

    public void addToHistory(UUID uuid, String question, Book book) {
        // The answer first: a listed question has one.
        answers.computeIfAbsent(uuid, key -> new CopyOnWriteArrayList<>()).add(book);
        questions.computeIfAbsent(uuid, key -> new CopyOnWriteArrayList<>()).add(question);
    }

    public String getConversationContext(UUID uuid) {
        List<String> asked = questions.getOrDefault(uuid, List.of());
        // With seven questions, subList(2, 7) keeps the last five; no history gives an empty
        // string with no header.
        return asked.isEmpty() ? "" : "\n--- EARLIER QUESTIONS ---\n" + String.join("\n", asked.subList(Math.max(0, asked.size() - 5), asked.size())) + "\n";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players get false, which the server answers with the command's usage.
        if (!(sender instanceof Player player)) return false;
        UUID uuid = player.getUniqueId();
        if (command.getName().equals("gemini")) {
            List<String> asked = questions.getOrDefault(uuid, List.of());
            if (args.length == 0) {
                for (int i = 0; i < asked.size(); i++) player.sendMessage(Component.text((i + 1) + ". " + asked.get(i)));
                return true;
            }
            try {
                // The number is 1-based, as /gemini lists the questions. A non-number, 0 or a
                // number past the end is caught below and gives false.
                player.openBook(answers.getOrDefault(uuid, List.of()).get(Integer.parseInt(args[0]) - 1));
                return true;
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                return false;
            }
        }
        // Any command not named gemini reaches here, and it needs exactly the one argument keep.
        if (args.length != 1 || !args[0].equals("keep")) return false;
        Book book = lastBooks.get(uuid);
        if (book == null) {
            player.sendMessage(MM.deserialize("<red>You have no answer to keep yet."));
            return true;
        }
        ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) item.getItemMeta();
        meta.title(book.title());
        meta.author(book.author());
        meta.addPages(book.pages().toArray(new Component[0]));
        item.setItemMeta(meta);
        player.getInventory().addItem(item);
        return true;
    }
}
