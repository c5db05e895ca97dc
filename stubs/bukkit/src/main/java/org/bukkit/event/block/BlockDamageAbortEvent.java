// Stand-in for the Bukkit API (not Bukkit's own code): a player stops hitting a block before it breaks.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockDamageAbortEvent extends BlockEvent {
    private final Player player;

    public BlockDamageAbortEvent(Player player, Block block) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
