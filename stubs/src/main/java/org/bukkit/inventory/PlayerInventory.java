// Stand-in for the Paper API: a player's 36 slots; slot 0 is the item in hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** Puts each stack into the first free slot; returns those that found none, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < slots.length && slots[slot] != null) slot++;
            if (slot < slots.length) slots[slot] = items[i];
            else leftovers.put(i, items[i]);
        }
        return leftovers;
    }

    public ItemStack getItemInMainHand() {
        return slots[0];
    }
}
