// Stand-in for the Bukkit API (not Bukkit's own code): a player, kept by name across quit and join (same UUID, data,
// inventory). Everything shown to the player becomes an output line "[NAME] ...".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends HumanEntity {
    private final String name;
    private boolean online, op, sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private int exp;
    private float exhaustion;

    public Player(String name) {
        // The UUID here is always the offline-mode one derived from the name, while an online-mode
        // Bukkit server gives the account's own UUID.
        super(null, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    @Override
    public boolean isValid() { return online; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, k -> new AttributeInstance()); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void giveExp(int amount) { exp += amount; }
    public int getTotalExperience() { return exp; }
    public float getExhaustion() { return exhaustion; }
    public void setExhaustion(float value) { exhaustion = value; }
    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    /** True while a solid block is under the feet. */
    public boolean isOnGround() { return location.clone().add(0, -0.5, 0).getBlock().getType().isSolid(); }
    public Spigot spigot() { return new Spigot(); }

    @Override
    public void sendMessage(String message) { show("[" + name + "] " + message); }

    /** An explicit grant or refusal, else the plugin.yml default of the node, else op. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase(Locale.ROOT));
        if (set != null) {
            return set;
        }
        String d = Bukkit.getServer().permissionDefault(node);
        return d == null ? op : switch (d) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    public void sendBlockDamage(Location at, float progress, int sourceId) {
        show("[" + name + " cracks] " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + " " + Server.n(progress) + " " + sourceId);
    }

    public void sendBlockDamage(Location at, float progress) {
        sendBlockDamage(at, progress, getEntityId());
    }

    /**
     * Category, volume and pitch are ignored here, whereas Bukkit sends all three to the client
     * along with the sound.
     */
    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        show("sound " + sound + " at " + Server.pos(at) + " for " + name);
    }

    /**
     * A finished dig: BlockBreakEvent; unless cancelled the block turns to air, in survival its drop
     * goes through BlockDropItemEvent and lands, and the held tool takes 1 damage (breaking at its
     * maximum).
     */
    public boolean breakBlock(Block b) {
        if (b.getType().isAir()) {
            return false;
        }
        BlockBreakEvent e = new BlockBreakEvent(b, this);
        Bukkit.getServer().getPluginManager().callEvent(e);
        if (e.isCancelled()) {
            return false;
        }
        boolean survival = gameMode != GameMode.CREATIVE;
        Collection<ItemStack> drops = b.getDrops();
        b.setType(Material.AIR);
        if (survival && e.isDropItems() && !drops.isEmpty()) {
            List<Item> items = new ArrayList<>();
            for (ItemStack d : drops) {
                items.add(new Item(b.getLocation().add(0.5, 0.5, 0.5), d));
            }
            BlockDropItemEvent de = new BlockDropItemEvent(b, this, items);
            Bukkit.getServer().getPluginManager().callEvent(de);
            if (!de.isCancelled()) {
                for (Item i : de.getItems()) {
                    b.getWorld().add(i);
                }
            }
        }
        ItemStack tool = inventory.getItemInMainHand();
        // Wear here is always 1 per broken block and ignores Unbreaking, while in the game
        // Unbreaking can skip the damage.
        if (survival && tool.getType().getMaxDurability() > 0) {
            Damageable m = (Damageable) tool.getItemMeta();
            m.setDamage(m.getDamage() + 1);
            tool.setItemMeta(m);
            if (m.getDamage() >= tool.getType().getMaxDurability()) {
                inventory.setItemInMainHand(null);
                b.getWorld().playSound(getLocation(), Sound.ENTITY_ITEM_BREAK, SoundCategory.BLOCKS, 1f, 1f);
            }
        }
        return true;
    }

    // ---- stand-in runtime ----

    public void join(Location at) {
        location = at.clone();
        online = true;
        newEntityId();
    }

    public void quit() { online = false; }

    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(Locale.ROOT), value); }

    /** Output seen by this player; nothing reaches a player who is offline. */
    private void show(String line) {
        if (online) {
            Bukkit.getServer().out(line);
        }
    }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... text) {
            show("[" + name + (type == ChatMessageType.ACTION_BAR ? " action bar] " : "] ") + BaseComponent.toLegacyText(text));
        }
    }
}
