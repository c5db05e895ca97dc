// Stand-in for the Bukkit API (not Bukkit's own code): a dropped item lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack item;

    public Item(Location at, ItemStack item) {
        super(at, UUID.randomUUID());
        this.item = item;
    }

    public ItemStack getItemStack() { return item; }
}
