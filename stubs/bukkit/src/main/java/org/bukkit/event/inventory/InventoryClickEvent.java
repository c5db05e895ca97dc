// Stand-in for the Bukkit API (not Bukkit's own code): a click on a slot of the clicker's inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, int slot) {
        this.who = who;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public int getSlot() { return slot; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
