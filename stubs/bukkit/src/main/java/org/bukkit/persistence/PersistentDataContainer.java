// Stand-in for the Bukkit API (not Bukkit's own code): values stored with a player, kept across quit and join.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<String, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key.toString(), value); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key.toString());
        return type.complex.isInstance(v) ? type.complex.cast(v) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }

    public void remove(NamespacedKey key) { values.remove(key.toString()); }
}
