/*
 * Keeps a concurrent set of entity UUIDs that any caller can query, while only classes in the core
 * package can add or remove entries.
 */
package me.CYDENEX.TreeChop.core;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ids of entities marked as cosmetic.
 */
public final class Cosmetics {

    private final Set<UUID> ids = ConcurrentHashMap.newKeySet();

    public boolean isCosmetic(UUID id) {
        return ids.contains(id);
    }

    void add(UUID id) {
        ids.add(id);
    }

    void remove(UUID id) {
        ids.remove(id);
    }
}
