package me.CYDENEX.TreeChop.core;

/** Hits a tree needs before it falls. */
public interface Hardness {
    /**
     * logs are the logs that fall, chop the logs of the cutting area and height the height of the
     * tree.
     */
    int total(int logs, int chop, int height);
}
