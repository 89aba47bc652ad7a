// Stand-in for Paper: the server, its plug-in manager and scheduler, and a console of lines "NAME: text" from players
// who join on first use; its arguments name the operators.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final BanList banList = new BanList();
    private final List<String> operators;
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;

    public Server(String... operators) throws ReflectiveOperationException {
        this.operators = List.of(operators);
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(args);
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) server.type(input.nextLine());
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, joining -> new Player(joining, operators.contains(joining)));
    }

    public void type(String line) throws ReflectiveOperationException {
        String[] nameAndText = line.split(": ", 2);
        if (nameAndText.length < 2) return;
        Player player = player(nameAndText[0]);
        if (nameAndText[1].startsWith("/")) dispatchCommand(player, nameAndText[1].substring(1));
        else for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run on the typing thread with a fresh event each, whereas Paper fires
                // chat events asynchronously.
                if (method.isAnnotationPresent(EventHandler.class)) method.invoke(listener, new AsyncChatEvent(player, Component.text(nameAndText[1])));
            }
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Map<String, String> command = commands.get(words[0]);
        // Only plugin.yml commands exist here, so vanilla ones such as time come back unknown,
        // unlike on Paper.
        if (command == null) sender.sendMessage(Component.text("Unknown command: " + words[0]));
        else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) sender.sendMessage(Component.text(command.get("usage")));
        return command != null;
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public CommandSender getConsoleSender() { return console; }
    public BanList getBanList(BanList.Type type) { return banList; }
    public Server getPluginManager() { return this; }
    public Object getPlugin(String name) { return name.equals("PlaceholderAPI") ? new PlaceholderAPI() : name.equals(plugin.getName()) ? plugin : null; }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    public Server getScheduler() { return this; }
    /**
     * Runs the task at once on the calling thread, whereas Bukkit's scheduler runs it on the main
     * thread on a later tick.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { task.run(); }
}
