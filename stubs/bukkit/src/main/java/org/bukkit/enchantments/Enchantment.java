// Stand-in for the Bukkit API (not Bukkit's own code): the current names (EFFICIENCY, not DIG_SPEED).
package org.bukkit.enchantments;

public enum Enchantment { EFFICIENCY, AQUA_AFFINITY }
