// Stand-in for the Bukkit API (not Bukkit's own code): an item stack with its damage and enchantments.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private int damage;
    private Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getEnchantmentLevel(Enchantment e) { return enchantments.getOrDefault(e, 0); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }

    /** A copy of the meta (null for air); changes count once given back through setItemMeta. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : new Damageable(damage); }

    public boolean setItemMeta(ItemMeta meta) {
        // Only damage passes through meta here, while Bukkit's meta also carries enchantments,
        // display name and lore, and its setItemMeta applies them all.
        damage = meta instanceof Damageable d ? d.getDamage() : 0;
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && o.damage == damage && o.enchantments.equals(enchantments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && isSimilar(i) && i.amount == amount;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, damage); }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.damage = damage;
        c.enchantments = new EnumMap<>(Enchantment.class);
        c.enchantments.putAll(enchantments);
        return c;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (damage > 0 ? " damage " + damage : "") + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
