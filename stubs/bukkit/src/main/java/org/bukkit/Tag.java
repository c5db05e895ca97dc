// Stand-in for the Bukkit API (not Bukkit's own code): material tags, taken from the materials.
package org.bukkit;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

public final class Tag<T> {
    /**
     * These sets come from material names and an enum range here, while Bukkit fills its tags from
     * the server's data.
     */
    public static final Tag<Material> LOGS = of(m -> m.name().matches(".*_(LOG|WOOD|STEM|HYPHAE)"));
    public static final Tag<Material> LEAVES = of(m -> m.name().endsWith("_LEAVES"));
    public static final Tag<Material> ITEMS_AXES = of(m -> m.name().endsWith("_AXE"));
    public static final Tag<Material> DIRT = new Tag<>(EnumSet.range(Material.DIRT, Material.MUD));
    public static final Tag<Material> NYLIUM = new Tag<>(EnumSet.of(Material.CRIMSON_NYLIUM, Material.WARPED_NYLIUM));

    private final Set<T> values;

    private Tag(Set<T> values) {
        this.values = Collections.unmodifiableSet(values);
    }

    private static Tag<Material> of(Predicate<Material> p) {
        EnumSet<Material> s = EnumSet.noneOf(Material.class);
        for (Material m : Material.values()) {
            if (p.test(m)) {
                s.add(m);
            }
        }
        return new Tag<>(s);
    }

    public Set<T> getValues() { return values; }
    public boolean isTagged(T item) { return values.contains(item); }
}
