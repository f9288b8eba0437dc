// Stand-in for the Bukkit API: an item is a type and an amount.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }

    /**
     * The amount is always written here; Bukkit's serialize leaves it out when it is 1.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type.name());
        data.put("amount", amount);
        return data;
    }

    public static ItemStack deserialize(Map<String, Object> data) {
        return new ItemStack(Material.valueOf((String) data.get("type")), (Integer) data.get("amount"));
    }
}
