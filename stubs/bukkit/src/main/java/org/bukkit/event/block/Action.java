// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR }
