// Stand-in for the Bukkit API (not Bukkit's own code): the blocks and items the tests use, with
// hardness (blocks) or durability (tools).
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;

public enum Material {
    AIR(0f), CAVE_AIR(0f), VOID_AIR(0f), WATER(100f), STONE(1.5f),
    DIRT(.5f), GRASS_BLOCK(.6f), MUD(.5f),
    CRIMSON_NYLIUM(.4f), WARPED_NYLIUM(.4f),
    OAK_LOG(2f), OAK_WOOD(2f), STRIPPED_OAK_LOG(2f), STRIPPED_OAK_WOOD(2f), OAK_LEAVES(.2f), OAK_SAPLING(0f),
    SPRUCE_LOG(2f), SPRUCE_WOOD(2f), STRIPPED_SPRUCE_LOG(2f), STRIPPED_SPRUCE_WOOD(2f), SPRUCE_LEAVES(.2f), SPRUCE_SAPLING(0f),
    BIRCH_LOG(2f), BIRCH_WOOD(2f), STRIPPED_BIRCH_LOG(2f), STRIPPED_BIRCH_WOOD(2f), BIRCH_LEAVES(.2f), BIRCH_SAPLING(0f),
    DARK_OAK_LOG(2f), DARK_OAK_WOOD(2f), STRIPPED_DARK_OAK_LOG(2f), STRIPPED_DARK_OAK_WOOD(2f), DARK_OAK_LEAVES(.2f), DARK_OAK_SAPLING(0f),
    CRIMSON_STEM(2f), CRIMSON_HYPHAE(2f), STRIPPED_CRIMSON_STEM(2f), STRIPPED_CRIMSON_HYPHAE(2f), CRIMSON_FUNGUS(0f), NETHER_WART_BLOCK(1f),
    WARPED_STEM(2f), WARPED_HYPHAE(2f), STRIPPED_WARPED_STEM(2f), STRIPPED_WARPED_HYPHAE(2f), WARPED_FUNGUS(0f), WARPED_WART_BLOCK(1f),
    RED_WOOL(.8f), ORANGE_WOOL(.8f), LIME_WOOL(.8f), GREEN_WOOL(.8f), BROWN_WOOL(.8f),
    GRAY_STAINED_GLASS(.3f), BLACK_STAINED_GLASS(.3f),
    WOODEN_AXE(59), STONE_AXE(131), IRON_AXE(250), GOLDEN_AXE(32), DIAMOND_AXE(1561), NETHERITE_AXE(2031);

    private final float hardness;
    private final short durability;

    Material(float hardness) {
        this.hardness = hardness;
        this.durability = 0;
    }

    Material(int durability) {
        this.hardness = 0f;
        this.durability = (short) durability;
    }

    /** null for an unknown name. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public short getMaxDurability() { return durability; }
    /**
     * Gives 0 for tools in this stub, unlike Bukkit, which throws for a material that is not a
     * block.
     */
    public float getHardness() { return hardness; }
    public boolean isBlock() { return durability == 0; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    /** Blocks that take time to break stop falling things (leaves too); air, water, saplings don't. */
    public boolean isSolid() { return isBlock() && hardness > 0 && this != WATER; }
    public int getMaxStackSize() { return durability > 0 ? 1 : 64; }

    public BlockData createBlockData() {
        return name().endsWith("_LEAVES") ? new Leaves(this) : new BlockData(this);
    }
}
