// Stand-in for the Bukkit API (not Bukkit's own code): a falling block; each tick it drops a step (gravity 0.04, drag 0.98)
// and, on reaching a solid block, lands on it through an EntityChangeBlockEvent.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.util.Vector;

public class FallingBlock extends Entity {
    private final BlockData data;
    private boolean dropItem = true;

    public FallingBlock(Location at, BlockData data) {
        super(at, UUID.randomUUID());
        this.data = data;
    }

    /**
     * The flag is stored but never read, so a block that cannot be placed never drops as an item;
     * in Bukkit it decides whether it does.
     */
    public void setDropItem(boolean dropItem) { this.dropItem = dropItem; }

    @Override
    public void tick() {
        Vector v = getVelocity();
        v = new Vector(v.getX(), v.getY() - 0.04, v.getZ());
        Location next = location.clone().add(v.getX(), v.getY(), v.getZ());
        for (int y = location.getBlockY() - 1; y >= next.getBlockY(); y--) {
            Block under = location.getWorld().getBlockAt(next.getBlockX(), y, next.getBlockZ());
            if (under.getType().isSolid()) {
                Block at = under.getRelative(0, 1, 0);
                EntityChangeBlockEvent e = new EntityChangeBlockEvent(this);
                Bukkit.getServer().getPluginManager().callEvent(e);
                if (!e.isCancelled()) {
                    at.setBlockData(data);
                    Bukkit.getServer().out("land " + data.getMaterial() + " at " + Server.pos(at.getLocation()));
                }
                remove();
                return;
            }
        }
        location = next;
        setVelocity(v.multiply(0.98));
        if (location.getY() < -64) {
            remove();
        }
    }

    @Override
    public String toString() { return "FALLING_BLOCK " + data.getMaterial(); }
}
