// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.Server;

public class AttributeModifier {
    /**
     * Bukkit also defines ADD_NUMBER and ADD_SCALAR; only this one exists here.
     */
    public enum Operation { MULTIPLY_SCALAR_1 }

    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() { return uuid; }

    @Override
    public String toString() { return name + " " + operation + " " + Server.n(amount); }
}
