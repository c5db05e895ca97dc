package me.CYDENEX.TreeChop.Utils;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Tag;

/**
 * Material sets the Listener checks: every log, wood, stem and hyphae (stripped too) and every axe,
 * as the server's tags hold them.
 */
public class Utils_ {
	
	public Set<Material> loadLogs() {
		return new HashSet<Material>(Tag.LOGS.getValues());}
	
	public Set<Material> loadAxes() {
		return new HashSet<Material>(Tag.ITEMS_AXES.getValues());}
}
