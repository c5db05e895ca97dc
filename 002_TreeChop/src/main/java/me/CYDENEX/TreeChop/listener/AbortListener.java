/*
 * Forwards each BlockDamageAbortEvent to Trees.abortCut for that player, with no check of block,
 * tool or cutting mode; the only state it holds is the Trees reference.
 */
package me.CYDENEX.TreeChop.listener;

import me.CYDENEX.TreeChop.core.Trees;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageAbortEvent;

public final class AbortListener implements Listener
{
    private final Trees trees;

    public AbortListener(Trees trees)
    {
        this.trees = trees;
    }

    // Abort the cut: the player stopped hitting the block
    @EventHandler
    public void onBlockDamageAbort(BlockDamageAbortEvent e)
    {
        trees.abortCut(e.getPlayer());
    }
}
