// Stand-in for the Bukkit API (not Bukkit's own code): the items a broken block drops, before they land.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockDropItemEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private final List<Item> items;
    private boolean cancelled;

    public BlockDropItemEvent(Block block, Player player, List<Item> items) {
        super(block);
        this.player = player;
        this.items = items;
    }

    public Player getPlayer() { return player; }
    /** The list itself: items removed from it do not land. */
    public List<Item> getItems() { return items; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
