// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit;

public enum SoundCategory { BLOCKS }
