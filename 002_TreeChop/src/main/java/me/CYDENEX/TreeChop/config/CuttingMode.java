/*
 * Declares the three cutting modes; of maps an index to a mode and falls back to HITS for any
 * index below 0 or at or above count().
 */
package me.CYDENEX.TreeChop.config;

public enum CuttingMode {
    HITS,
    PHYSICS,
    HARDNESS;

    private static final CuttingMode[] VALUES = values();

    public static int count() {
        return VALUES.length;
    }

    public static CuttingMode of(int mode) {
        return mode >= 0 && mode < VALUES.length ? VALUES[mode] : HITS;
    }
}
