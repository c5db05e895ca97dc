// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);

    final Class<C> complex;

    private PersistentDataType(Class<C> complex) {
        this.complex = complex;
    }
}
