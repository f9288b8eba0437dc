// Stand-in for the Bukkit API: AIR and a few PvP items, each with its max stack size.
package org.bukkit;

public enum Material {
    AIR(64), IRON_SWORD(1), DIAMOND_SWORD(1), BOW(1), ARROW(64),
    SHIELD(1), GOLDEN_APPLE(64), ENDER_PEARL(16);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
