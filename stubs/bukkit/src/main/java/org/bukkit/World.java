// Stand-in for the Bukkit API (not Bukkit's own code): a world in memory, air where nothing was
// set, with its entities (dropped items, falling blocks) moved one step a tick.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private static final BlockData AIR = new BlockData(Material.AIR);

    private final String name;
    private final UUID uid;
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /**
     * Offsets, count spread and data are ignored, so only one output line is printed; Bukkit sends
     * the particles to nearby players.
     */
    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, T data) {
        Bukkit.getServer().out("particle " + particle + " x" + count + " at " + Server.pos(at));
    }

    /**
     * Category, volume and pitch are ignored here, unlike Bukkit, which plays the sound with them.
     */
    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        Bukkit.getServer().out("sound " + sound + " at " + Server.pos(at));
    }

    /** Lands at the given place (no random spread, so runs stay repeatable). */
    public Item dropItemNaturally(Location at, ItemStack item) {
        Item i = new Item(at, item.clone());
        add(i);
        return i;
    }

    public FallingBlock spawnFallingBlock(Location at, BlockData data) {
        FallingBlock f = new FallingBlock(at, data.clone());
        add(f);
        return f;
    }

    // ---- stand-in runtime ----

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    /** The stored data at a position (not a copy). */
    public synchronized BlockData data(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), AIR);
    }

    public synchronized void data(int x, int y, int z, BlockData d) {
        if (d.getMaterial().isAir()) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), d.clone());
        }
    }

    /** Spawns an entity into this world and prints what a person sees. */
    public void add(Entity e) {
        synchronized (entities) {
            entities.add(e);
        }
        Bukkit.getServer().out(e instanceof Item i
                ? "drop " + i.getItemStack().getType() + " x" + i.getItemStack().getAmount() + " at " + Server.pos(e.getLocation())
                : "spawn " + e + " at " + Server.pos(e.getLocation()));
    }

    public void remove(Entity e) {
        synchronized (entities) {
            entities.remove(e);
        }
    }

    public void tick() {
        List<Entity> all;
        synchronized (entities) {
            all = new ArrayList<>(entities);
        }
        for (Entity e : all) {
            e.tick();
        }
    }
}
