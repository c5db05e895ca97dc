package me.CYDENEX.TreeChop.intern;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Spherical area check around a center location. Immutable and world-bound:
 * locations in another world are never contained.
 */
public final class Sphere
{
    private final double cx, cy, cz, r2;
    private final UUID world;

    public Sphere(Location center, double radius)
    {
        this.cx = center.getX();
        this.cy = center.getY();
        this.cz = center.getZ();
        // Squared distances are compared to avoid a sqrt: radius 3 gives r2 = 9, so (2,2,0) away
        // (4+4 = 8) is inside.
        this.r2 = radius * radius;
        this.world = center.getWorld().getUID();
    }

    public boolean contains(Location x)
    {
        // Worlds are matched by UID, not by name.
        if (!x.getWorld().getUID().equals(world))
            return false;
        double dx = x.getX() - cx, dy = x.getY() - cy, dz = x.getZ() - cz;
        return dx * dx + dy * dy + dz * dz <= r2;
    }
}
