/*
 * Routes Bukkit block, inventory and player events into the plugin's tree services. Breaking a log
 * with an axe passes canChop, then Trees.chop; a CUT or FELL result cancels the vanilla break. In
 * hardness mode, the first hit on a log instead calls Trees.startCut. TreeRegistry flags gate the
 * rest: while a player is plugin-breaking, their breaks are ignored and drops may be stowed in
 * their inventory, and while their tree is falling, hotbar changes are blocked. Join and quit hand
 * the player to Compat, Toggles, Updates and the registry.
 */
package me.CYDENEX.TreeChop.listener;

import java.util.Set;
import java.util.UUID;

import me.CYDENEX.TreeChop.Perms;
import me.CYDENEX.TreeChop.Updates;
import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.config.CuttingMode;
import me.CYDENEX.TreeChop.core.Cosmetics;
import me.CYDENEX.TreeChop.core.Toggles;
import me.CYDENEX.TreeChop.core.TreeRegistry;
import me.CYDENEX.TreeChop.core.Trees;
import me.CYDENEX.TreeChop.lang.Messages;
import me.CYDENEX.TreeChop.platform.Compat;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class ChopListener implements Listener
{
    /**
     * All collaborators are injected; the listener keeps no state of its own.
     */
    private final Conf conf;
    private final Compat compat;
    private final TreeRegistry registry;
    private final Toggles toggles;
    private final Trees trees;
    private final Cosmetics cosmetics;
    private final Updates updates;
    private final Messages messages;

    public ChopListener(Conf conf, Compat compat, TreeRegistry registry, Toggles toggles, Trees trees,
                        Cosmetics cosmetics, Updates updates, Messages messages)
    {
        this.conf = conf;
        this.compat = compat;
        this.registry = registry;
        this.toggles = toggles;
        this.trees = trees;
        this.cosmetics = cosmetics;
        this.updates = updates;
        this.messages = messages;
    }

    // Instant: the log breaks directly (BlockBreakEvent)
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e)
    {
        Player p = e.getPlayer();
        // The log, world, toggle and permission checks run before the axe check, and any failure
        // leaves the vanilla break untouched.
        if (!canChop(p, e.getBlock()))
            return;
        ItemStack item = p.getInventory().getItemInMainHand();
        if (!compat.isAxe(item.getType()))
            return;
        // Any other result leaves the event uncancelled, so the block breaks normally.
        switch (trees.chop(p, e.getBlock(), item)) // delegate to Trees; cancel the vanilla event if handled
        {
            case CUT, FELL -> e.setCancelled(true);
            default ->
            {
            }
        }
    }

    // Hardness-based: start the cut when the player starts damaging the log (BlockDamageEvent)
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent e)
    {
        // Outside HARDNESS mode, or when compat.slowDig() is false, damage is ignored and only
        // onBlockBreak reacts.
        if (conf.cuttingMode() == CuttingMode.HARDNESS && compat.slowDig())
        {
            // An instant break skips startCut; the block breaks at once and onBlockBreak handles
            // it.
            if (e.getInstaBreak())
                return;
            Player p = e.getPlayer();
            if (!canChop(p, e.getBlock()))
                return;
            ItemStack item = p.getInventory().getItemInMainHand();
            if (!compat.isAxe(item.getType()))
                return;
            trees.startCut(p, e.getBlock(), item); // delegate to Trees
        }
    }

    private boolean canChop(Player p, Block b)
    {
        Material type = b.getType();
        if (!conf.enabled() || !compat.isLog(type) || conf.excludedLogs().contains(type))
            return false;
        Set<String> worlds = conf.enabledWorlds(); // whitelisted worlds; empty = all
        // For example, with worlds {"world"}, a log in "world_nether" is refused.
        if (!worlds.isEmpty() && !worlds.contains(b.getWorld().getName()))
            return false;
        UUID uuid = p.getUniqueId();
        if (registry.isPluginBreaking(uuid)) // guard against our own cascade
            return false;
        if (conf.shiftDisableChop() && p.isSneaking())
            return false;
        if (!toggles.isEnabled(uuid))
            return false;
        // When no permission is required, the permission list is never consulted.
        return !conf.permissionRequired() || hasChopPermission(p);
    }

    private boolean hasChopPermission(Player p)
    {
        // Any one listed permission is enough; an empty list denies everyone when permissions are
        // required.
        for (String perm : conf.permissions())
            if (p.hasPermission(perm))
                return true;
        return false;
    }

    // The shift+right-click toggle. Reacts only to the main-hand click (one event
    // instead of two).
    @EventHandler
    public void onInteract(PlayerInteractEvent e)
    {
        if (!conf.enabled() || !conf.shiftRightToggle())
            return;
        // Only clicks into air count, so right-clicking a block with an axe never toggles.
        if (e.getAction() != Action.RIGHT_CLICK_AIR || e.getHand() != EquipmentSlot.HAND)
            return;
        Player p = e.getPlayer();
        if (!p.isSneaking() || !compat.isAxe(p.getInventory().getItemInMainHand().getType()))
            return;
        if (!p.hasPermission(Perms.SELF))
            return;
        // The value returned by toggle fills {state}; the arguments are placeholder name/value
        // pairs.
        messages.send(p, "toggled", "state", String.valueOf(toggles.toggle(p)), "player", p.getName());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        compat.restoreDig(e.getPlayer()); // clear any leftover dig slowdown
        toggles.onJoin(e.getPlayer());
        updates.notifyJoin(e.getPlayer());
    }

    // Quit promptly: stop any cut in progress; drop the player's transient state (registry AND toggles)
    @EventHandler
    public void onQuit(PlayerQuitEvent e)
    {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        // Stops any running cut first, then drops the registry and toggle state kept for this
        // UUID.
        trees.abortCut(p);
        registry.remove(uuid);
        toggles.onQuit(uuid);
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent e)
    {
        if (registry.isFalling(e.getPlayer().getUniqueId())) // lock the held slot while the tree falls
            e.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e)
    {
        // getSlot is relative to the clicked inventory, so the low slots of an opened container
        // match as well as the hotbar.
        if (e.getSlot() >= 9) // only slots 0-8 are blocked
            return;
        if (registry.isFalling(e.getWhoClicked().getUniqueId()))
            e.setCancelled(true);
    }

    // With drop-to-inventory: stow the fell blocks' drops in the player's inventory
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDropItem(BlockDropItemEvent e)
    {
        // Only drops caused while the plugin itself is breaking for this player are stowed; normal
        // breaks keep their drops.
        if (!conf.dropToInventory() || !registry.isPluginBreaking(e.getPlayer().getUniqueId()))
            return;
        Player p = e.getPlayer();
        // addItem returns what did not fit, and each leftover stack is dropped at the player's
        // feet.
        for (Item drop : e.getItems()) // full inventory -> drop the overflow at the player
            for (ItemStack over : p.getInventory().addItem(drop.getItemStack()).values())
                p.getWorld().dropItemNaturally(p.getLocation(), over);
        e.getItems().clear(); // the drops must not also land on the ground
    }

    // Cosmetic entities must not change blocks
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent e)
    {
        if (cosmetics.isCosmetic(e.getEntity().getUniqueId()))
            e.setCancelled(true);
    }
}
