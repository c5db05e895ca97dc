package me.CYDENEX.TreeChop.platform;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import me.CYDENEX.TreeChop.intern.Log;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/**
 * Capa fina de compatibilidad por versión. Todo lo que cambió de firma, se renombró
 * o se eliminó entre versiones queda resuelto UNA vez aquí (detección en tiempo
 * de ejecución con caídas seguras), y el resto del código nunca toca bindings
 * desplazados.
 */
public final class Compat {

    /** UUID estable del modificador de dig-speed (no se acumulan copias). */
    private static final UUID SLOW_DIG = UUID.fromString("7c3e5f8a-1d24-4a6b-9f03-0c1a2b3c4d5e");

    /** Plataforma detectada. */
    private final Platform platform;

    /**
     * Resolved once in the constructor and fixed afterwards, so the public methods branch on these
     * instead of probing the API on every call.
     */
    private final Particle breakParticle;
    private final boolean overlaySourceId;
    private final boolean bungeeChat;
    /** null = versión sin atributo (< 1.20.5): degradar sin fallar. */
    @Nullable
    private final Attribute breakSpeed;
    @Nullable
    private final Enchantment efficiency;
    @Nullable
    private final Enchantment aquaAffinity;
    @Nullable
    private final PotionEffectType haste;
    @Nullable
    private final PotionEffectType fatigue;
    private final Set<Material> axes;
    private final Set<Material> logs;

    public Compat(Platform platform) {
        this.platform = platform;
        breakParticle = resolveBreakParticle();
        // sendBlockDamage con sourceId no existe en todas las versiones; sin él solo
        // queda la firma de 2 argumentos.
        overlaySourceId = hasMethod(Player.class, "sendBlockDamage", Location.class, float.class, int.class);
        // Canal bungee de la action bar: presente en Spigot y Paper, AUSENTE en
        // CraftBukkit puro. Detectarlo evita un NoClassDefFoundError al enviar.
        // Si no está, el indicador se omite en silencio.
        bungeeChat = platform.atLeast(Platform.SPIGOT)
                && hasClass("net.md_5.bungee.api.chat.TextComponent");
        breakSpeed = resolveBreakSpeed();
        // Each lookup tries the older constant name first, then the newer one. Null means neither
        // exists, and the dependent method returns 0 or false.
        efficiency = constant(Enchantment.class, "DIG_SPEED", "EFFICIENCY");
        aquaAffinity = constant(Enchantment.class, "WATER_WORKER", "AQUA_AFFINITY");
        haste = constant(PotionEffectType.class, "FAST_DIGGING", "HASTE");
        fatigue = constant(PotionEffectType.class, "SLOW_DIGGING", "MINING_FATIGUE");
        axes = resolveAxes();
        logs = Tag.LOGS.getValues();
    }

    /**
     * Avisos de degradación de funciones detectados en el constructor: cada
     * limitación desactiva un modo u overlay en silencio, así que se avisa una vez
     * por consola.
     */
    public void logAlerts(Log log) {
        if (!bungeeChat) {
            log.warn("Actionbar API not available (pure CraftBukkit?): chop progress will not be shown.");
        }
        if (!overlaySourceId) {
            log.warn("Block damage overlay limited on this version: cracks only on the hit block.");
        }
        if (breakSpeed == null) {
            log.warn("Dig speed cannot be changed before 1.20.5: cutting mode 2 (HARDNESS) counts repeated breaks instead of showing one longer one.");
        }
    }

    public boolean isLog(Material m) { return logs.contains(m); }

    public boolean isAxe(Material m) { return axes.contains(m); }

    public Set<Material> logs() { return logs; }

    /** Action bar vía la API de chat de Spigot; no-op si no está disponible. */
    public void sendActionBar(Player p, String text) {
        if (bungeeChat) {
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
        }
    }

    /** Cracks de overlay por origen; sin esa firma cae a la de 2 argumentos. */
    public void sendBlockDamage(Player viewer, Location loc, float progress, int sourceId) {
        if (overlaySourceId) {
            viewer.sendBlockDamage(loc, progress, sourceId);
        } else {
            viewer.sendBlockDamage(loc, progress);
        }
    }

    /** Si el overlay por origen está disponible (rotura multi-bloque de varios cracks). */
    public boolean overlayMultiBlock() { return overlaySourceId; }

    /** Si se puede ralentizar la rotura vía atributo (cutMode 2 · HARDNESS). */
    public boolean slowDig() { return breakSpeed != null; }

    /**
     * Ralentiza la rotura del jugador con un modificador multiplicador de
     * velocidad (1/factor). Devuelve false si la versión no expone el atributo.
     */
    public boolean slowDig(Player p, int factor) {
        AttributeInstance dig = digSpeed(p);
        if (dig == null) return false;
        // The previous copy is removed first so repeated calls replace the slowdown instead of
        // stacking a second modifier under the same UUID.
        clearSlowDig(dig);
        // MULTIPLY_SCALAR_1 scales by (1 + amount), so an amount of 1/factor - 1 yields speed /
        // factor. Factor 4 gives -0.75, a quarter of the speed. Factor 1 gives 0 and changes
        // nothing.
        dig.addModifier(new AttributeModifier(SLOW_DIG, "treechop",
                1.0 / factor - 1.0, AttributeModifier.Operation.MULTIPLY_SCALAR_1));
        return true;
    }

    /** Quita el modificador; idempotente. */
    public void restoreDig(Player p) {
        AttributeInstance dig = digSpeed(p);
        if (dig != null) clearSlowDig(dig);
    }

    /** Eficiencia RAW de la herramienta (0 si la versión no tiene encantamiento). */
    public int efficiency(ItemStack tool) {
        return efficiency == null ? 0 : tool.getEnchantmentLevel(efficiency);
    }

    public boolean aquaAffinity(Player p) {
        ItemStack helmet = p.getInventory().getHelmet();
        // An empty helmet slot yields null, and that check runs before the enchantment lookup.
        return aquaAffinity != null && helmet != null
                && helmet.getEnchantmentLevel(aquaAffinity) > 0;
    }

    /** Nivel +1 de Haste, o 0 si no lo tiene. */
    public int haste(Player p) { return level(p, haste); }

    /** Nivel +1 de Mining Fatigue, o 0 si no lo tiene. */
    public int fatigue(Player p) { return level(p, fatigue); }

    private static int level(Player p, @Nullable PotionEffectType type) {
        if (type == null) return 0;
        PotionEffect e = p.getPotionEffect(type);
        // Amplifiers start at 0, so Haste II (amplifier 1) returns 2 and 0 stays reserved for no
        // effect.
        return e == null ? 0 : e.getAmplifier() + 1;
    }

    @Nullable
    private AttributeInstance digSpeed(Player p) {
        // Null whenever the attribute is missing, which makes slowDig return false and restoreDig
        // do nothing.
        return breakSpeed == null ? null : p.getAttribute(breakSpeed);
    }

    private static void clearSlowDig(AttributeInstance dig) {
        // Matches by UUID only, so any SLOW_DIG modifier is removed whatever its name or amount.
        // If none is found, nothing changes.
        for (AttributeModifier m : dig.getModifiers()) {
            if (SLOW_DIG.equals(m.getUniqueId())) dig.removeModifier(m);
        }
    }

    /**
     * Partículas de rotura del material, centradas en el bloque. El BlockData
     * resuelve la textura correcta.
     */
    public void spawnBreakParticles(Block block, int quantity) {
        if (quantity <= 0) return;
        World w = block.getWorld();
        Location center = block.getLocation().add(0.5, 0.5, 0.5);
        // BlockData como dato de la partícula de bloque.
        w.spawnParticle(breakParticle, center, quantity, 0.5, 0.5, 0.5, block.getBlockData());
    }

    /**
     * Sonido de rotura del material, audible para todos; volumen y tono los da el
     * llamador. No-op si el volumen es 0 (sonido desactivado).
     */
    public void playBreakSound(Block block, float volume, float pitch) {
        // Negative volumes are treated like 0 and also skip the sound.
        if (volume <= 0f) return;
        block.getWorld().playSound(block.getLocation(),
                block.getBlockData().getSoundGroup().getBreakSound(),
                SoundCategory.BLOCKS, volume, pitch);
    }

    /**
     * Mismo sonido de rotura en la posición del bloque, pero SOLO audible para
     * {@code p}. No-op si el volumen es 0.
     */
    public void playBreakSound(Player p, Block block, float volume, float pitch) {
        if (volume <= 0f) return;
        p.playSound(block.getLocation(),
                block.getBlockData().getSoundGroup().getBreakSound(),
                SoundCategory.BLOCKS, volume, pitch);
    }

    public Platform platform() { return platform; }

    // ---------------------------------------------------------------------------

    private static Particle resolveBreakParticle() {
        try {
            // valueOf throws IllegalArgumentException for an unknown name. If BLOCK is missing
            // too, the second exception escapes and the constructor fails.
            return Particle.valueOf("BLOCK_CRACK");
        } catch (IllegalArgumentException e) {
            return Particle.valueOf("BLOCK");
        }
    }

    @Nullable
    private static Attribute resolveBreakSpeed() {
        Attribute a = constant(Attribute.class,
                "PLAYER_BLOCK_BREAK_SPEED",
                "BLOCK_BREAK_SPEED");
        if (a == null) return null;
        // Builds a throwaway modifier with the same UUID constructor that slowDig uses. A
        // LinkageError here disables the feature at startup instead of failing on the first chop.
        try {
            new AttributeModifier(SLOW_DIG, "treechop", 0.0,
                    AttributeModifier.Operation.MULTIPLY_SCALAR_1);
            return a;   // si este constructor no existe en la API, degrada en silencio
        } catch (LinkageError e) {
            return null;
        }
    }

    /** Primer campo de constante existente entre varios nombres; null si ninguno. */
    @Nullable
    private static <T> T constant(Class<T> owner, String... names) {
        for (String name : names) {
            try {
                // getField sees only public fields, get(null) reads the static value, and cast
                // rejects a field of another type. Any of these failures moves on to the next
                // name.
                return owner.cast(owner.getField(name).get(null));
            } catch (ReflectiveOperationException | ClassCastException | LinkageError ignored) {
                // versión sin ese nombre: probar el siguiente
            }
        }
        return null;
    }

    /** Hachas vía Tag (cobertura completa); degrada a los 6 vanilla en API muy vieja. */
    private static Set<Material> resolveAxes() {
        try {
            // NoSuchFieldError is the runtime error raised when the Tag constant is absent from
            // the running API.
            return Tag.ITEMS_AXES.getValues();
        } catch (NoSuchFieldError e) {
            return EnumSet.of(Material.WOODEN_AXE, Material.STONE_AXE, Material.IRON_AXE,
                    Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE);
        }
    }

    private static boolean hasClass(String name) {
        try {
            // Only ClassNotFoundException is caught. When the class is found, forName also
            // initialises it.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean hasMethod(Class<?> owner, String name, Class<?>... params) {
        try {
            // getMethod matches public methods with exactly these parameter types, primitives
            // included, so float.class and int.class must match the declared signature.
            owner.getMethod(name, params);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
