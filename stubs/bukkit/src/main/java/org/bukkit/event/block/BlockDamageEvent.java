// Stand-in for the Bukkit API (not Bukkit's own code): a player starts hitting a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockDamageEvent extends BlockEvent implements Cancellable {
    private final Player player;
    /**
     * instaBreak is fixed here, while Bukkit's event also has setInstaBreak.
     */
    private final boolean instaBreak;
    private boolean cancelled;

    public BlockDamageEvent(Player player, Block block, boolean instaBreak) {
        super(block);
        this.player = player;
        this.instaBreak = instaBreak;
    }

    public Player getPlayer() { return player; }
    public boolean getInstaBreak() { return instaBreak; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
