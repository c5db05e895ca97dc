// Stand-in for the Bukkit API (not Bukkit's own code): an attribute of a player with its modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    /** A copy, so callers may remove while they walk it. */
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }

    public void addModifier(AttributeModifier m) {
        if (modifiers.stream().anyMatch(x -> x.getUniqueId().equals(m.getUniqueId()))) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(m);
    }

    public void removeModifier(AttributeModifier m) {
        modifiers.removeIf(x -> x.getUniqueId().equals(m.getUniqueId()));
    }
}
