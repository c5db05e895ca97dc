/*
 * Estimates break ticks from the block's hardness and the held item. Efficiency applies only to
 * items whose base speed is above 1; Haste and Mining Fatigue follow, and speed is divided by 5
 * both in water without Aqua Affinity and when off the ground. Progress per tick is speed /
 * hardness / 30, and the result is the reciprocal rounded up, never below 1.
 */
package me.CYDENEX.TreeChop.core;

import me.CYDENEX.TreeChop.platform.Compat;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Ticks needed to break a block, from tool speed, Efficiency, Haste,
 * Mining Fatigue, water and ground state.
 */
final class DigTime {

    private DigTime() {
    }

    static int ticks(Player p, ItemStack tool, Block b, Compat compat) {
        final float hardness = b.getType().getHardness();
        // Zero or negative hardness gives 1 tick, which also avoids dividing by zero later.
        if (hardness <= 0F) {
            return 1;
        }

        float speed = toolSpeed(tool.getType());
        if (speed > 1F) {
            final int eff = compat.efficiency(tool);
            if (eff > 0) {
                speed += eff * eff + 1;
            }
        }

        final int haste = compat.haste(p);
        if (haste > 0) {
            speed *= 1F + 0.2F * haste;
        }

        final int fatigue = compat.fatigue(p);
        if (fatigue > 0) {
            speed *= switch (fatigue) {
                case 1 -> 0.3F;
                case 2 -> 0.09F;
                case 3 -> 0.0027F;
                // Fatigue levels 4 and above all use the smallest factor.
                default -> 0.00081F;
            };
        }

        if (p.isInWater() && !compat.aquaAffinity(p)) {
            speed /= 5F;
        }
        if (!p.isOnGround()) {
            speed /= 5F;
        }

        // break progress per tick
        final float perTick = speed / hardness / 30F;
        if (perTick >= 1F) {
            return 1;
        }
        // For example, a diamond axe at speed 8 with Efficiency 2 reaches 13; on hardness 2 that
        // is 13/60, about 0.217 per tick, and 1/0.217 is about 4.6, which rounds up to 5 ticks.
        return (int) Math.ceil(1F / perTick);
    }

    private static float toolSpeed(Material m) {
        return switch (m) {
            case WOODEN_AXE -> 2F;
            case STONE_AXE -> 4F;
            case IRON_AXE -> 6F;
            case DIAMOND_AXE -> 8F;
            case NETHERITE_AXE -> 9F;
            case GOLDEN_AXE -> 12F;
            default -> 1F;
        };
    }
}
