// Stand-in for the Bukkit API: a titled row of slots; the player's own inventory is one too.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) return i;
        }
        return -1;
    }

    /** Tops up stacks of the same type to their max stack size first, then fills the first empty slots. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (ItemStack stack : slots) {
                if (left > 0 && stack != null && stack.getType() == item.getType() && stack.getAmount() < max) {
                    int added = Math.min(left, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + added);
                    left -= added;
                }
            }
            for (int slot; left > 0 && (slot = firstEmpty()) != -1; left -= slots[slot].getAmount()) {
                slots[slot] = new ItemStack(item.getType(), Math.min(left, max));
            }
        }
    }

    /** Slot 0 of the player's inventory; an empty hand holds AIR. */
    public ItemStack getItemInMainHand() {
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0);
    }
}
