// Stand-in for the Bukkit API (not Bukkit's own code): a position in a world, equal by world and position.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.data(x, y, z).getMaterial(); }
    public BlockData getBlockData() { return world.data(x, y, z).clone(); }
    public void setType(Material type) { world.data(x, y, z, type.createBlockData()); }
    public void setBlockData(BlockData data) { world.data(x, y, z, data); }
    public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    /** One item of the block's own material. */
    public Collection<ItemStack> getDrops() {
        Material m = getType();
        // Bukkit takes drops from the block's loot table, so a block may drop another item or
        // nothing; here only air drops nothing.
        return m.isAir() ? List.of() : List.of(new ItemStack(m));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
