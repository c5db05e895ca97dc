// Stand-in for the Bukkit API (not Bukkit's own code): handlers run from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
