// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.attribute;

public enum Attribute { BLOCK_BREAK_SPEED }
