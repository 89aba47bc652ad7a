/*
 * Listens to every chat message on Paper's asynchronous chat event and does two independent things
 * with it. If auto-moderation is on, messages from non-op players are sent to a GeminiClient for a
 * toxicity score, and a high score leads to a warning, kick or ban on the main thread. Messages
 * that start with the trigger phrase are cancelled and pass ToS, cooldown, empty-question,
 * forbidden-word and API-key checks. The question is then sent as a prompt with server and
 * conversation context. The reply is split into book pages, stored through the plugin as the last
 * book and in history, and opened for the player.
 */
package com.elnefen.gemserver;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final GemServer plugin;
    /**
     * The prefix is matched case-insensitively, so "hey GEMINI, hi" matches, but the comma and the
     * trailing space are required, so "Hey gemini hi" does not.
     */
    private static final String TRIGGER = "Hey gemini, ";
    private static final MiniMessage MM = MiniMessage.miniMessage();

    public ChatListener(GemServer plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // Plain-text serialization drops styling, so the prefix match and the prompt see only the
        // characters the player typed.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        Player player = event.getPlayer();

        // Moderation runs before the trigger check, so trigger messages are scored too. The
        // default of true keeps it on when the config key is absent.
        if (plugin.getConfig().getBoolean("auto-moderation.enabled", true) && !player.isOp()) {
            handleAutoMod(player, message);
        }

        if (!message.toLowerCase().startsWith(TRIGGER.toLowerCase())) {
            return;
        }

        // Cancelling before the remaining checks keeps the question out of public chat even when
        // one of those checks returns early.
        event.setCancelled(true);

        if (!plugin.isTosAccepted()) {
            plugin.handleBlockedAttempt(player);
            return;
        }

        if (plugin.isOnCooldown(player.getUniqueId())) {
            player.sendMessage(MM.deserialize("<red>Please wait " + plugin.getRemainingCooldown(player.getUniqueId()) + " seconds before asking Gemini another question."));
            return;
        }

        // The case-insensitive prefix match guarantees the message is at least as long as the
        // trigger. For example, "Hey gemini,   what time?" yields "what time?".
        String question = message.substring(TRIGGER.length()).trim();
        if (question.isEmpty()) {
            return;
        }

        // Forbidden words check
        java.util.List<String> forbidden = plugin.getConfig().getStringList("forbidden-words");
        // Matching is by substring and ignores case, so a forbidden entry "ban" also rejects a
        // question containing "banana".
        for (String word : forbidden) {
            if (question.toLowerCase().contains(word.toLowerCase())) {
                player.sendMessage(MM.deserialize("<red>Your question contains forbidden words and cannot be processed."));
                return;
            }
        }

        player.sendActionBar(MM.deserialize("<gold><italic>Gemini is thinking...</italic></gold>"));

        // Context is joined before placeholders are replaced, so %placeholders% in either part are
        // resolved only when PlaceholderAPI is installed.
        String serverInfo = ServerInfoProvider.getServerInfo(player) + plugin.getConversationContext(player.getUniqueId());
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            serverInfo = PlaceholderAPI.setPlaceholders(player, serverInfo);
        }
        
        String model = plugin.getConfig().getString("model", "gemini-3-flash-preview");

        final String apiKey = plugin.getApiKey();
        if (apiKey == null || apiKey.isEmpty()) {
            player.sendMessage(MM.deserialize("<red>there is no api key set"));
            return;
        }
        // Logging and the cooldown happen only after every check has passed, so a rejected
        // question starts no cooldown.
        plugin.logInteraction(player.getName(), question);
        plugin.setCooldown(player.getUniqueId());
        GeminiClient client = new GeminiClient(apiKey, model);
        
        String specializedPrompt = "You are Gemini, the AI heart of this Minecraft server.\n" +
                "SERVER WIKI:\n" + plugin.getConfig().getString("server-wiki", "") + "\n\n" +
                "OP COMMANDS (Only for OPs):\n" +
                "If the player is OP, you can suggest commands in your response like [CMD]/heal[CMD].\n\n" +
                "Use the provided SERVER STATE and PLAYER CONTEXT to give ultra-personalized answers.\n\n" +
                "FORMATTING RULES:\n" +
                "FIRST LINE: A short title.\n" +
                "REMAINING: Detailed response. Use MiniMessage colors.\n" +
                "PAGING: Use [PAGE] to separate pages.\n\n" +
                "Query: " + question;
        
        // The callbacks run on whatever thread completes the future. Command dispatch and opening
        // the book are therefore scheduled back onto the main thread with runTask.
        client.askGemini(specializedPrompt, serverInfo)
                .thenAccept(response -> {
                    player.sendActionBar(Component.empty());
                    
                    // OP COMMAND EXECUTION
                    if (player.isOp()) {
                        // The non-greedy group takes the text between each pair of markers, and
                        // one leading slash is stripped. For example, "[CMD]/heal[CMD]" dispatches
                        // "heal" as the player, with each match in its own scheduled task.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[CMD\\](.*?)\\[CMD\\]").matcher(response);
                        while (m.find()) {
                            String cmd = m.group(1).replaceFirst("^/", "");
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                plugin.getServer().dispatchCommand(player, cmd);
                                player.sendMessage(MM.deserialize("<gray><italic>AI executed command: /" + cmd));
                            });
                        }
                    }

                    String[] segments = response.split("\\[PAGE\\]");
                    String firstSegment = segments[0].trim();
                    String[] firstSegmentLines = firstSegment.split("\n", 2);
                    
                    // The first segment splits into a title line and a body. For example, "Title:
                    // **Iron farms**\nBuild..." gives the title "Iron farms" once the prefix and
                    // the *, " and # characters are removed.
                    String title = firstSegmentLines[0].trim().replaceFirst("(?i)^Title:\\s*", "");
                    title = title.replaceAll("[\\*\\\"#]", ""); // Clean markdown
                    // A title longer than 16 characters is cut to 13 plus "...", which is 16 in
                    // total. For example, "Redstone basics guide" becomes "Redstone basi...".
                    if (title.length() > 16) title = title.substring(0, 13) + "...";
                    if (title.isEmpty()) title = "Gemini Response";
                    
                    // A one-line first segment has an empty body, so pages then come only from
                    // later segments. If there are none, the placeholder page below is used.
                    String remainingFirstSegment = firstSegmentLines.length > 1 ? firstSegmentLines[1].trim() : "";

                    java.util.List<Component> pages = new java.util.ArrayList<>();
                    if (!remainingFirstSegment.isEmpty()) {
                        pages.addAll(paginateContent(remainingFirstSegment));
                    }
                    
                    for (int i = 1; i < segments.length; i++) {
                        String segment = segments[i].trim();
                        if (!segment.isEmpty()) {
                            pages.addAll(paginateContent(segment));
                        }
                    }

                    if (pages.isEmpty()) {
                        pages.add(Component.text("No content provided."));
                    }

                    Book responseBook = Book.book(
                            Component.text(title),
                            Component.text("GemServer"),
                            pages
                    );

                    plugin.setLastBook(player.getUniqueId(), responseBook);
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        player.openBook(responseBook);
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.0f);
                        player.sendMessage(MM.deserialize("<gray>Use <white>/api keep</white> to save or <white>/gemini</white> for history."));
                    });

                    // This runs on the callback thread right after the book open is scheduled, so
                    // the history entry may be recorded before the book actually opens.
                    plugin.addToHistory(player.getUniqueId(), question, responseBook);
                })
                .exceptionally(ex -> {
                    // On failure, the thinking indicator is cleared and the exception's message is
                    // shown to the player.
                    player.sendActionBar(Component.empty());
                    player.sendMessage(MM.deserialize("<red>Error: " + ex.getMessage()));
                    return null;
                });
    }

    /**
     * Only a bare number is acted on. Any reply that fails to parse, including a number surrounded
     * by text, is swallowed by the catch and leads to no action.
     */
    private void handleAutoMod(Player player, String message) {
        final String apiKey = plugin.getApiKey();
        if (apiKey == null) return;
        String modPrompt = "Rate the toxicity of this Minecraft chat message from 0.0 to 1.0 (only return the number): " + message;
        
        new GeminiClient(apiKey, "gemini-3-flash-preview").askGemini(modPrompt, "").thenAccept(scoreStr -> {
            try {
                double score = Double.parseDouble(scoreStr.trim());
                double threshold = plugin.getConfig().getDouble("auto-moderation.toxicity-threshold", 0.85);
                
                // The comparison is inclusive, so at the default threshold a score of exactly 0.85
                // triggers.
                if (score >= threshold) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        // The action is uppercased, so "kick" works as well. Any value other than
                        // WARN, KICK or BAN only notifies staff.
                        String action = plugin.getConfig().getString("auto-moderation.action", "WARN").toUpperCase();
                        // The score is formatted to two decimals before substitution. For example,
                        // 0.9 becomes "0.90" in the notification.
                        String notify = plugin.getConfig().getString("auto-moderation.staff-notification", "")
                                .replace("%player%", player.getName())
                                .replace("%score%", String.format("%.2f", score));
                        
                        plugin.getServer().getConsoleSender().sendMessage(MM.deserialize(notify));
                        for (Player op : plugin.getServer().getOnlinePlayers()) {
                            if (op.isOp()) op.sendMessage(MM.deserialize(notify));
                        }

                        if (action.equals("WARN")) {
                            player.sendMessage(MM.deserialize("<red>Please be respectful in chat! (Gemini Mod)"));
                        } else if (action.equals("KICK")) {
                            player.kick(MM.deserialize("<red>Toxic behavior detected."));
                        } else if (action.equals("BAN")) {
                            // The name ban has a null expiry, meaning no end, and a null source.
                            // The kick follows because adding a ban does not remove a player who
                            // is already online.
                            plugin.getServer().getBanList(org.bukkit.BanList.Type.NAME).addBan(player.getName(), "Toxic behavior (Gemini Mod)", null, null);
                            player.kick(MM.deserialize("<red>Toxic behavior detected."));
                        }
                    });
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Each line's wrapped height is estimated as ceil(length / 22), with a minimum of 1 so blank
     * lines count. A page closes when the next line would push it past 13, unless the page is
     * still empty, so an overlong line gets a page to itself. For example, lines of 30, 50 and 200
     * characters count as 2, 3 and 10; 15 exceeds 13, so the third line starts a new page.
     */
    private java.util.List<Component> paginateContent(String content) {
        java.util.List<Component> pages = new java.util.ArrayList<>();
        String[] lines = content.split("\n");
        StringBuilder currentPage = new StringBuilder();
        int lineCount = 0;
        int maxLines = 13; 

        for (String line : lines) {
            int estimatedLines = Math.max(1, (int) Math.ceil(line.length() / 22.0));
            if (lineCount + estimatedLines > maxLines && lineCount > 0) {
                pages.add(MM.deserialize(currentPage.toString().trim()));
                currentPage = new StringBuilder();
                lineCount = 0;
            }
            currentPage.append(line).append("\n");
            lineCount += estimatedLines;
        }
        // This adds the final partial page, and the trim drops its trailing newline before
        // MiniMessage parses it.
        if (currentPage.length() > 0) {
            pages.add(MM.deserialize(currentPage.toString().trim()));
        }
        return pages;
    }
}
