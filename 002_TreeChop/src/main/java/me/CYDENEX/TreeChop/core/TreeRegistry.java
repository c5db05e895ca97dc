package me.CYDENEX.TreeChop.core;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player state shared by the listeners and the fall: the chop sessions, the blocks the plugin
 * is breaking itself and the trees still falling. Concurrent maps, so region threads (Folia) may
 * use it at the same time.
 */
public final class TreeRegistry {

    private final Map<UUID, ChopSession> sessions = new ConcurrentHashMap<>();
    private final Set<UUID> breaking = ConcurrentHashMap.newKeySet();
    /**
     * Falls still running per player; a count, so the end of one fall does not unlock the hotbar
     * while another is still going.
     */
    private final Map<UUID, Integer> falling = new ConcurrentHashMap<>();

    public @Nullable ChopSession get(UUID uuid) {
        return sessions.get(uuid);
    }

    public void put(UUID uuid, ChopSession session) {
        sessions.put(uuid, session);
    }

    /** Returns the removed session, or null. */
    public @Nullable ChopSession remove(UUID uuid) {
        return sessions.remove(uuid);
    }

    /** The plugin breaks a block for this player: its own events must not start a chop. */
    public void beginBreak(UUID uuid) {
        breaking.add(uuid);
    }

    public void endBreak(UUID uuid) {
        breaking.remove(uuid);
    }

    public boolean isPluginBreaking(UUID uuid) {
        return breaking.contains(uuid);
    }

    /** A tree of this player starts falling: the hotbar stays locked until endFall. */
    public void beginFall(UUID uuid) {
        falling.merge(uuid, 1, Integer::sum);
    }

    public void endFall(UUID uuid) {
        // Returning null from the remapping drops the entry once the last fall ended.
        falling.computeIfPresent(uuid, (k, n) -> n > 1 ? n - 1 : null);
    }

    public boolean isFalling(UUID uuid) {
        return falling.containsKey(uuid);
    }

    /** Drops the sessions without a hit for longer than maxIdleMillis. */
    public void sweep(long maxIdleMillis) {
        sessions.values().removeIf(s -> s.idleFor(maxIdleMillis));
    }
}
