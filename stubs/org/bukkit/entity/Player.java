// Stand-in for the Bukkit API: the one player on the server stand-in; what it is sent is printed.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender {
    public final Set<String> permissions = new HashSet<>();
    public String locale = "ru_ru";
    public String world = "world";
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Inventory openInventory;
    private final PrintStream out;

    public Player(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public String getLocale() {
        return locale;
    }

    public World getWorld() {
        return new World(world);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * With no menu open, the top is null here, unlike Bukkit, where it is the player's crafting
     * grid.
     */
    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory);
    }

    /** Null closes the open menu. */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public record World(String name) {
        public String getName() {
            return name;
        }
    }
}
