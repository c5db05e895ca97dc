// Stand-in for the Bukkit API (not Bukkit's own code): a thing in a world with a place, a velocity and a scheduler.
package org.bukkit.entity;

import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private int id;
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;

    protected Entity(Location location, UUID uuid) {
        this.location = location == null ? null : location.clone();
        this.uuid = uuid;
        newEntityId();
    }

    protected final void newEntityId() { id = Bukkit.getServer().nextEntityId(); }

    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    public Location getLocation() { return location == null ? null : location.clone(); }
    public World getWorld() { return location == null ? null : location.getWorld(); }
    public Server getServer() { return Bukkit.getServer(); }
    public EntityScheduler getScheduler() { return new EntityScheduler(this); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean isValid() { return !dead; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
        location.getWorld().remove(this);
    }

    /** One tick of this entity's own movement (none by default). */
    public void tick() {
    }
}
