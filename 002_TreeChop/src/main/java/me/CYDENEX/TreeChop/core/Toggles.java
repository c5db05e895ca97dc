package me.CYDENEX.TreeChop.core;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.CYDENEX.TreeChop.G031;
import me.CYDENEX.TreeChop.platform.Compat;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Per-player on/off switch of chopping. Off is stored in the player's persistent data under the
 * same key 3.x used ("toggle" = true), so the choice survives quit, rejoin and the upgrade.
 */
public final class Toggles {

    private final TreeRegistry registry;
    private final Compat compat;
    private final NamespacedKey key;
    /** Online players who switched chopping off. */
    private final Set<UUID> off = ConcurrentHashMap.newKeySet();

    public Toggles(G031 plugin, TreeRegistry registry, Compat compat) {
        this.registry = registry;
        this.compat = compat;
        this.key = new NamespacedKey(plugin, "toggle");
    }

    /** Flips the player's state; returns true when chopping is now on. */
    public boolean toggle(Player p) {
        final boolean on = !isEnabled(p.getUniqueId());
        set(p, on);
        return on;
    }

    public void set(Player p, boolean on) {
        final UUID uuid = p.getUniqueId();
        if (on) {
            off.remove(uuid);
            p.getPersistentDataContainer().remove(key);
            return;
        }
        off.add(uuid);
        p.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
        // Switching off ends the running cut: the session goes and the dig speed comes back.
        final ChopSession session = registry.remove(uuid);
        if (session != null) {
            session.stopDig();
        }
        compat.restoreDig(p);
    }

    public boolean isEnabled(UUID uuid) {
        return !off.contains(uuid);
    }

    public void onJoin(Player p) {
        if (Boolean.TRUE.equals(p.getPersistentDataContainer().get(key, PersistentDataType.BOOLEAN))) {
            off.add(p.getUniqueId());
        }
    }

    public void onQuit(UUID uuid) {
        off.remove(uuid);
    }
}
