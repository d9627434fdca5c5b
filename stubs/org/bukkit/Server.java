// Stand-in for a Minecraft server running Bukkit: it loads the plug-in that plugin.yml names and takes the console
// lines that README.md lists.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final Logger logger = Logger.getAnonymousLogger();
    final Map<String, Player> players = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = this::print;
    private final PrintStream out;

    private Server(PrintStream out) {
        this.out = out;
        logger.setUseParentHandlers(false);
        // Every record prints with an [INFO] tag whatever its level, unlike a real server console,
        // which shows the record's own level.
        logger.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[INFO] " + record.getMessage());
            }
        });
    }

    public static void main(String[] args) throws Exception {
        run(System.in, System.out);
    }

    @SuppressWarnings("unchecked")
    public static void run(InputStream input, PrintStream out) throws Exception {
        Server server = new Server(out);
        Bukkit.server = server;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, command) ->
                server.commands.put(name, new Command(name, command.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(server, new File("plugins", (String) description.get("name")));
        plugin.onEnable();

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "join" -> {
                    Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), server.console);
                    server.players.put(words[1].toLowerCase(), player);
                    server.logger.info("UUID of player " + words[1] + " is " + player.getUniqueId());
                    server.pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    server.pluginManager.callEvent(new PlayerQuitEvent(Bukkit.getPlayer(words[1])));
                    server.players.remove(words[1].toLowerCase());
                }
                case "chat" -> {
                    Player player = Bukkit.getPlayer(words[1]);
                    server.logger.info(player.getName() + " issued server command: " + words[2]);
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[2]);
                    server.pluginManager.callEvent(event);
                    if (!event.isCancelled()) {
                        // Runs the text as typed rather than event.getMessage(), unlike
                        // CraftBukkit, which dispatches the message as listeners left it.
                        server.dispatch(player, words[2].substring(1));
                    }
                }
                case "stop" -> {
                    plugin.onDisable();
                    return;
                }
                default -> server.dispatch(server.console, line);
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // A console without colours: the colour codes are dropped.
    private void print(String text) {
        out.println(text.replaceAll("\u00A7.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }
}
