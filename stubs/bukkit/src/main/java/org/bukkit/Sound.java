// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit;

public enum Sound { BLOCK_WOOD_BREAK, BLOCK_GRASS_BREAK, BLOCK_STONE_BREAK, ENTITY_ITEM_BREAK }
