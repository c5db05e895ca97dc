// Stand-in for the Bukkit API (not Bukkit's own code): the meta of an item.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
