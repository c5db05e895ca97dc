// Stand-in for the Bukkit API (not Bukkit's own code): the state of a block.
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.Tag;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() { return material; }

    public String getAsString() { return "minecraft:" + material.name().toLowerCase(Locale.ROOT); }

    public SoundGroup getSoundGroup() {
        // Picks one of three break sounds from tags and hardness; Bukkit gives each block its own
        // sound group.
        return new SoundGroup(Tag.LOGS.isTagged(material) ? Sound.BLOCK_WOOD_BREAK
                : Tag.LEAVES.isTagged(material) || material.getHardness() == 0 ? Sound.BLOCK_GRASS_BREAK : Sound.BLOCK_STONE_BREAK);
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
