// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public abstract class HumanEntity extends Entity implements CommandSender {
    protected HumanEntity(Location location, UUID uuid) {
        super(location, uuid);
    }
}
