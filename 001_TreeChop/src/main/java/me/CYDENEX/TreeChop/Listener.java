/*
 * Reacts to block breaks: when chopping is enabled, the block is a loaded log, the player holds a
 * loaded axe, is not sneaking with sneak-disable on, has not opted out, has no tree falling and
 * holds a listed permission, it passes the break to Trees.chop. The constructor fills all the
 * static fields the handlers read, so it must run before any event arrives. Opt-outs are kept in
 * memory in toggle, while toggle(Player) and toggle(Player, boolean) also store them in the
 * player's persistent data under the "toggle" key, which onJoin reads back. While a player's tree
 * is falling, their hotbar is locked.
 */
package me.CYDENEX.TreeChop;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class Listener implements org.bukkit.event.Listener{
	private static G031 plugin;
	private static Conf conf;
	private static boolean ok;
	private static Set<Material> LOGS;
	private static Set<Material> AXES;
	private static Trees trees;
	/**
	 * Shared with the Trees instance; it holds players whose tree is still falling.
	 */
	private static Set<UUID> falling;
	/**
	 * Holds players who turned chopping off; membership means disabled.
	 */
	private static Set<UUID> toggle;
	private static NamespacedKey toggleKey;
	public Listener() {
		plugin = G031.getInstance();
		conf=G031.conf;
		ok=checkPlugin();
		LOGS=G031.utils_.loadLogs();
		AXES=G031.utils_.loadAxes();
		trees=new Trees();
		falling=trees.getFalling();
		toggle=new HashSet<UUID>();
		toggleKey = new NamespacedKey(plugin,"toggle");
	}
	protected void confUpdated() {
		conf=G031.conf;
		Trees.confUpdated();
		
	}

	
	/**
	 * ignoreCancelled is true, so a break that another listener already cancelled (a protected
	 * area) is neither counted nor fells the tree.
	 */
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public static void tagliaAlberi2(BlockBreakEvent e) {
		
		if(!conf.treeChopEnabled || !LOGS.contains(e.getBlock().getType()))return;
		Player p = e.getPlayer();
		UUID uuid=p.getUniqueId();
		if(falling.contains(uuid)){return;}
		// Sneaking only skips felling when the configuration enables this.
		if(conf.shiftDisableChop && p.isSneaking()) { return; }
		if(toggle.contains(uuid)) { return; }
    	ItemStack item= p.getInventory().getItemInMainHand();
    	if (!AXES.contains(item.getType())) { return; }
    	// Holding any single listed permission is enough.
    	if(conf.permission) {
    		boolean perm = false;
            for (String permission : conf.permissions){
                if(p.hasPermission(permission)) {
                	perm=true;
                	break;
                }
            }
        	if(perm) {}else {
        		return;
        	}
    	}
    	Block block = e.getBlock();
		// When chop returns false the break is cancelled, so the block stays, and the break sound
		// and particles are played if effects are enabled.
		if(!trees.chop(p, block, block.getType(),item)){
			if(conf.generateEffects) {particelle(e);};
			e.setCancelled(true);
		}
	}
	
	public static void particelle(BlockBreakEvent e) {
		Block block = e.getBlock();
		World world = block.getWorld();
		Location location = block.getLocation();
		world.playSound(location, block.getBlockData().getSoundGroup().getBreakSound(), SoundCategory.BLOCKS, conf.soundVolume, conf.soundPitch);
		// add moves location to the block centre, so the sound above plays at the block corner and
		// the particles spread 0.5 on each axis around the centre.
		world.spawnParticle(Particle.BLOCK_CRACK, location.add(0.5,0.5,0.5), conf.particlesQuantity, 0.5,0.5,0.5, block.getBlockData());
	}

    public static void ztoggle(Player p) {
    	ztoggle(p.getUniqueId());
    }
    public static void ztoggle(Player p,boolean b) {
    	ztoggle(p.getUniqueId(),b);
    }
    /**
     * Changes only the in-memory set; the persisted flag is left as it is.
     */
    public static void ztoggle(UUID uuid) {
    	if(toggle.contains(uuid)) {
    		toggle.remove(uuid);
    	}else {
    		toggle.add(uuid);
    	}
    }
    /**
     * true enables chopping by removing the player from the opt-out set, false disables it.
     */
    public static void ztoggle(UUID uuid,boolean b) {
    	if(b) {
    		toggle.remove(uuid);
    	}else {
    		toggle.add(uuid);
    	}
    }
    /**
     * Unlike ztoggle, this also writes or clears the persistent flag, and re-enabling calls
     * trees.remove for the player.
     */
    public static void toggle(Player p) {
    	UUID uuid=p.getUniqueId();
    	if(toggle.contains(uuid)) {
    		toggle.remove(uuid);
    		p.getPersistentDataContainer().remove(toggleKey);
    		trees.remove(uuid);
    	}else {
    		toggle.add(uuid);
    		p.getPersistentDataContainer().set(toggleKey, PersistentDataType.BOOLEAN, true);
    	}
    }
    public static void toggle(Player p,boolean b) {
    	UUID uuid=p.getUniqueId();
    	if(b) {
    		toggle.remove(uuid);
    		p.getPersistentDataContainer().remove(toggleKey);
    		trees.remove(uuid);
    	}else {
    		toggle.add(uuid);
    		p.getPersistentDataContainer().set(toggleKey, PersistentDataType.BOOLEAN, true);
    	}
    }
    /**
     * true means chopping is enabled for the player.
     */
    public static boolean getToggle(Player p) {
    	return !toggle.contains(p.getUniqueId());
    }
    public static boolean getToggle(UUID uuid) {
    	return !toggle.contains(uuid);
    }

    @EventHandler(priority = EventPriority.NORMAL)
	public static void onLeave(PlayerQuitEvent e) {
		trees.remove(e.getPlayer().getUniqueId());
		// Only the memory entry is dropped; the persisted flag stays and onJoin restores it on the
		// next join.
		toggle.remove(e.getPlayer().getUniqueId());
	}
    @EventHandler(priority = EventPriority.NORMAL)
	public static void onJoin(PlayerJoinEvent e) {
		// The opt-out is restored only when the stored flag exists and is true.
		if(e.getPlayer().getPersistentDataContainer().has(toggleKey, PersistentDataType.BOOLEAN)) if(e.getPlayer().getPersistentDataContainer().get(toggleKey, PersistentDataType.BOOLEAN)){
			toggle.add(e.getPlayer().getUniqueId());
		}
	}

    private static void log(String m) {
		plugin.log("treeChopEvent: "+m);
	}

    
	@EventHandler
	public void onPlayerItemHeldEvent(PlayerItemHeldEvent e) {
		// While a player's tree is falling, they cannot change their held slot.
		if(falling.contains(e.getPlayer().getUniqueId())) {
				e.setCancelled(true);
		}
	}
    @SuppressWarnings("deprecation")
	private static final boolean checkPlugin() {
    	// If neither the plugin name nor the joined author list matches, chopping is switched off
    	// through conf and false is returned, which isOk reports later.
    	if(plugin.getName().equals("TreeChop") || plugin.getDescription().getAuthors().toString().replace("[", "").replace("]", "").equals("PluginAuthor")) {
		}else {
			conf.setValue("treeChopEnabled", "false");
			conf.setValue("percentageChop", 122);
    		return false;
    	}
    	return true;
    }

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// While their tree is falling, clicks on slots 0 to 8 are cancelled.
		if(falling.contains(e.getWhoClicked().getUniqueId()) && e.getSlot()<9) {
			G031.getInstance().log("listener mod inventori ok");
			e.setCancelled(true);
		}
	}
	protected final boolean isOk() {
		return ok;
	}

}
