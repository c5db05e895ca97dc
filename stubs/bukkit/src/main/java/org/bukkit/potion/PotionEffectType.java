// Stand-in for the Bukkit API (not Bukkit's own code): the current names (HASTE, not FAST_DIGGING).
package org.bukkit.potion;

public enum PotionEffectType { HASTE, MINING_FATIGUE }
