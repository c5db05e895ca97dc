/*
 * Tests whether a location lies inside a fixed ball. It keeps only the center coordinates, the
 * squared radius and the world's UID.
 */
package me.CYDENEX.TreeChop.intern;

import java.util.UUID;

import org.bukkit.Location;

public class Sphere {
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private final double radiusSquared;
    private final UUID world;

    public Sphere(Location loc, double radius) {
        this.centerX = loc.getX();
        this.centerY = loc.getY();
        this.centerZ = loc.getZ();
        this.radiusSquared = radius * radius;
        this.world = loc.getWorld().getUID();
    }

    public boolean contains(Location loc) {
        if (!loc.getWorld().getUID().equals(this.world)) {
            return false;
        }
        double dx = loc.getX() - this.centerX;
        double dy = loc.getY() - this.centerY;
        double dz = loc.getZ() - this.centerZ;
        // Comparing squared distances avoids a square root, and the boundary counts as inside.
        // With center (0,0,0) and radius 2 the limit is 4: (1,1,1) yields 3, inside, while (2,1,0)
        // yields 5, outside.
        return dx * dx + dy * dy + dz * dz <= this.radiusSquared;
    }
}
