package me.CYDENEX.TreeChop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps the tree each player is chopping and fells it on the last hit. falling holds the players
 * whose tree is falling.
 */
public class Trees {
	private static Conf conf;
	private static Set<UUID> debug = new HashSet<UUID>();
	private Map<UUID, Tree> trees;
	private Set<UUID> falling;
	
	public Trees() {
		trees = new HashMap<UUID, Tree>();
		falling = new HashSet<UUID>();
		confUpdated();
		// Conf builds GetTree only when the mode read differs from 0.
		GetTree.initM(conf.treeHarvestMode, 2048);
	}
	
	public static void confUpdated() {
		conf = G031.conf;
		Tree.confUpdated();
	}
	
	public Set<UUID> getFalling() {
		return falling;
	}
	
	public void remove(UUID uuid) {
		trees.remove(uuid);
	}
	
	/**
	 * Returns the new state: true means the trees the player touches are marked.
	 */
	public static boolean debugMode(Player p) {
		if(debug.remove(p.getUniqueId())) return false;
		debug.add(p.getUniqueId());
		return true;
	}
	
	public static boolean getDebugMode(Player p) {
		return debug.contains(p.getUniqueId());
	}
	
	/**
	 * False: the hit was counted and the log stays. True: no tree, the block breaks as usual.
	 * A hit outside the player's cutting layer starts a new tree.
	 */
	public boolean chop(Player p, Block block, Material type, ItemStack tool) {
		UUID uuid = p.getUniqueId();
		Tree tree = trees.get(uuid);
		if(tree == null || !tree.chop.contains(block)) {
			if(!(debug.contains(uuid) ? GetTree.isTreeDebug(block) : GetTree.isTree(block))) return true;
			tree = GetTree.getTree(block);
			tree.inizialize(tool, conf.chopAllLogs);
			if(conf.othersView_damagedLogs) tree.setDR(block.getLocation(), conf.damagedLogsRadius);
			trees.put(uuid, tree);
		}else if(!conf.useMultipleAxes && !tool.equals(tree.tool)) {
			tree.inizialize(tool, conf.chopAllLogs);
		}
		if(tree.chop0(p)) {
			trees.remove(uuid);
			fall(p, tree);
		}
		return false;
	}
	
	/**
	 * The player breaks every log of the tree in breakLogsMode order, breakLogsPerTick a tick
	 * (0: all at once).
	 */
	private void fall(Player p, Tree tree) {
		List<Block> logs = new ArrayList<Block>(tree.logs);
		if(conf.breakLogsMode == 1) logs.sort(Comparator.comparingInt(Block::getY));
		else if(conf.breakLogsMode == 2) logs.sort(Comparator.comparingInt(Block::getY).reversed());
		Fall f = new Fall(p, logs.iterator());
		falling.add(p.getUniqueId());
		if(conf.breakLogsPerTick == 0) {
			while(f.next());
			falling.remove(p.getUniqueId());
			return;
		}
		f.task = Bukkit.getScheduler().runTaskTimer(G031.getInstance(), f, 0L, 1L);
	}
	
	private class Fall implements Runnable {
		final Player p;
		final Iterator<Block> logs;
		final Material toolType;
		final int perTick = conf.breakLogsPerTick;
		BukkitTask task;
		
		Fall(Player p, Iterator<Block> logs) {
			this.p = p;
			this.logs = logs;
			toolType = p.getInventory().getItemInMainHand().getType();
		}
		
		public void run() {
			boolean go = true;
			for(int n = 0; go && n < perTick; n++) go = next();
			if(!go || !logs.hasNext()) {
				falling.remove(p.getUniqueId());
				task.cancel();
			}
		}
		
		/**
		 * Breaks the next log. False when none is left, when the next break would leave the tool
		 * with less than saveToolDurability (0: it may break), or when the axe broke and
		 * axeBreakStopFall is on.
		 */
		boolean next() {
			if(!logs.hasNext()) return false;
			ItemStack item = p.getInventory().getItemInMainHand();
			int max = item.getType().getMaxDurability();
			if(max > 0 && max - ((Damageable) item.getItemMeta()).getDamage() - 1 < conf.saveToolDurability) return false;
			p.breakBlock(logs.next());
			return !(conf.axeBreakStopFall && p.getInventory().getItemInMainHand().getType() != toolType);
		}
	}
}
