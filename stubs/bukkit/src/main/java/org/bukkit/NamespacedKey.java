// Stand-in for the Bukkit API (not Bukkit's own code): a "plugin:key" name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String name;

    public NamespacedKey(Plugin plugin, String key) {
        name = (plugin.getName() + ":" + key).toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() { return name; }
}
