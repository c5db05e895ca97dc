package me.CYDENEX.TreeChop.core;

import org.bukkit.entity.Player;

/** Fells the tree of a chop session. */
public interface Fell {
    /**
     * Receives the session whose tree falls and the chopping player.
     */
    void fell(ChopSession s, Player p);
}
