// Stand-in for the Bukkit API (not Bukkit's own code).
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int amplifier) {
        this.type = type;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }
}
