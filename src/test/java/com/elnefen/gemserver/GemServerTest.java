/*
 * Drives the plugin end to end through a test server, with one local Gemini endpoint on a free
 * port that the gemini.url property points to. Each test gets a fresh server in which Op is an
 * operator. The config is overwritten with the terms accepted, a key and no cooldown, and then
 * lines are typed as "Name: text" and players' screens are polled. Answers arrive asynchronously,
 * so every check waits up to about five seconds.
 */
package com.elnefen.gemserver;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.function.BooleanSupplier;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.*;
import stubs.GeminiEndpoint;

class GemServerTest {

    Server server;
    GemServer plugin;
    Player alice, op;

    @BeforeAll
    static void startGemini() throws Exception {
        System.setProperty("gemini.url", "http://127.0.0.1:" + GeminiEndpoint.start(0).getAddress().getPort());
    }

    @BeforeEach
    void startServer() throws Exception {
        server = new Server("Op");
        plugin = (GemServer) Bukkit.getPluginManager().getPlugin("GemServer");
        plugin.getConfig().putAll(Map.of("accept-tos", true, "api-key", "key", "cooldown-seconds", 0));
        alice = server.player("Alice");
        op = server.player("Op");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        // Checks once more after the loop, so a condition that is still false after 100 tries of
        // 50 ms fails the test.
        assertTrue(condition.getAsBoolean());
    }

    void expect(String line, CommandSender viewer, String shown) throws Exception {
        // Only output after this point counts, so text already on screen from earlier steps cannot
        // satisfy the wait.
        int from = viewer.screen().length();
        server.type(line);
        await(() -> viewer.screen().indexOf(shown, from) >= 0);
    }

    // Waits for the answer's last step: its place in the history.
    void ask(Player player, String question) throws Exception {
        server.type(player.getName() + ": Hey gemini, " + question);
        await(() -> plugin.getConversationContext(player.getUniqueId()).contains(question));
    }

    @Test
    void failedAnswerIsReported() throws Exception {
        // A single space is not empty, so getApiKey passes it on, and the endpoint refuses it as
        // blank with 403.
        plugin.getConfig().put("api-key", " ");
        expect("Alice: Hey gemini, hi", alice, "Error: Gemini answered HTTP 403");
    }

    @Test
    void answerIsABookThatIsKept() throws Exception {
        ask(alice, "who is %player_name%?");
        String screen = alice.screen();
        // The endpoint echoes what it is sent, so the pages show the raw question and then the
        // context.
        assertTrue(screen.contains("[book] who is %playe...\n[page] who is %player_name%?\n[page] --- GLOBAL SERVER STATE") && screen.contains("[sound] ITEM_BOOK_PAGE_TURN\nUse /api keep"));
        ask(alice, "and you?");
        // The history keeps %player_name% as typed, but the context that is sent holds the
        // filled-in name.
        assertTrue(alice.screen().contains("EARLIER QUESTIONS ---\nwho is Alice?"));
        server.type("Alice: /api keep");
        ItemStack book = alice.getInventory().get(0);
        assertEquals(Material.WRITTEN_BOOK, book.getType());
        // Keep copies the newest answer, so the first page is the second question.
        assertEquals("and you?", PlainTextComponentSerializer.plainText().serialize(book.getItemMeta().get(0)));
        expect("Alice: /gemini", alice, "1. who is %player_name%?\n2. and you?");
        expect("Alice: /gemini 1", alice, "[book] who is");
    }

    @Test
    void onlyAnOperatorsAnswerRunsCommands() throws Exception {
        ask(alice, "run /time set day");
        ask(op, "run /time set day");
        // The test server has no time command, so the run shows as unknown before the plugin's
        // report.
        assertTrue(op.screen().contains("Unknown command: time\nAI executed command: /time set day"));
        assertFalse(alice.screen().contains("AI executed"));
    }

    @Test
    void toxicChatIsActedOn() throws Exception {
        expect("Alice: YOU ARE ALL BAD", alice, "Please be respectful");
        assertTrue(op.screen().contains("Alice's chat was rated"));
        plugin.getConfig().put("auto-moderation.action", "KICK");
        expect("Alice: YOU ARE ALL BAD", alice, "[kicked] Toxic behavior detected.");
        assertFalse(server.getOnlinePlayers().contains(alice));
        plugin.getConfig().put("auto-moderation.action", "BAN");
        // The kick removed Alice, so server.player makes a new Alice to type the third line.
        expect("Alice: YOU ARE ALL BAD", server.player("Alice"), "[kicked]");
        assertTrue(server.getBanList(BanList.Type.NAME).contains("Alice"));
    }
}
