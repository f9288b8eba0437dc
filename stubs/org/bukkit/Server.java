// Stand-in for a Minecraft server: loads the plugin, puts one player on and reads the player's actions.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final JavaPlugin plugin;
    public final Player player;
    private final PrintStream out;
    private final Map<String, Map<String, Object>> commands;
    private final List<Listener> listeners = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine() && server.handle(in.nextLine())) {
        }
        server.stop();
    }

    /** Enables the plugin with its data folder under folder/plugins. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        player = new Player(out);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    /**
     * The server serves as its own plugin manager here; Bukkit's getPluginManager returns a
     * separate PluginManager.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit ties each registered listener to its
     * plugin.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public CommandSender getConsoleSender() {
        return out::println;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Does one action; false once it is stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "console" -> command(getConsoleSender(), Arrays.copyOfRange(words, 1, words.length));
                case "item" -> {
                    Material type = Material.valueOf(words[2].toUpperCase());
                    int amount = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                    player.getInventory().setItem(Integer.parseInt(words[1]), type == Material.AIR ? null : new ItemStack(type, amount));
                }
                case "perm" -> player.permissions.add(words[1]);
                case "locale" -> player.locale = words[1];
                case "world" -> player.world = words[1];
                case "click" -> click(words[1], Integer.parseInt(words[2]), words[3]);
                case "close" -> player.openInventory(null);
                case "inv" -> {
                    print(player.getOpenInventory().getTopInventory());
                    print(player.getInventory());
                }
                default -> {
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException(words[0]);
                    words[0] = words[0].substring(1);
                    command(player, words);
                }
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            out.println("Unknown or bad action: " + line);
        }
        return true;
    }

    private void command(CommandSender sender, String[] words) {
        Map<String, Object> command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", words[0]));
        }
    }

    /** The clicked item leaves its slot unless a listener cancels the click. */
    private void click(String half, int slot, String click) throws ReflectiveOperationException {
        Inventory inventory = half.equals("bottom") ? player.getInventory() : half.equals("top") ? player.getOpenInventory().getTopInventory() : null;
        ItemStack item = inventory.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, item, click);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        if (!event.isCancelled()) inventory.setItem(slot, null);
    }

    private void print(Inventory inventory) {
        if (inventory == null) return;
        out.println(inventory.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) out.println(i + " " + item.getType() + " x" + item.getAmount());
        }
    }
}
