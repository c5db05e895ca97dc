// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit;

public enum Particle { BLOCK_CRACK }
