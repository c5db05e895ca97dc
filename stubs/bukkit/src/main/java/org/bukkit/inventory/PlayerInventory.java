// Stand-in for the Bukkit API (not Bukkit's own code): 36 slots (0-8 the hotbar), the held slot and a helmet.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack helmet;
    private int held;

    /** The held stack itself (changes to it change the inventory); air when the slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack i = slots[held];
        return i != null ? i : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType().isAir() ? null : item; }
    public ItemStack getHelmet() { return helmet; }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }

    /** Fills matching stacks, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack it = items[i];
            int rest = it.getAmount();
            int max = it.getType().getMaxStackSize();
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(it) && slots[s].getAmount() < max) {
                    int n = Math.min(rest, max - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + n);
                    rest -= n;
                }
            }
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = it.clone();
                    slots[s].setAmount(Math.min(rest, max));
                    rest -= slots[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack c = it.clone();
                c.setAmount(rest);
                left.put(i, c);
            }
        }
        return left;
    }
}
