package me.CYDENEX.TreeChop.platform;

/**
 * Plataforma de servidor detectada en runtime (sin inspección de NMS ni reflexión
 * amplia): las clases marcadoras existen una sola vez por familia de software.
 *
 * <p>Escala: Bukkit &lt; Spigot &lt; Paper &lt; Folia. {@link #atLeast(Platform)}
 * decide si una API específica está disponible en esta plataforma.
 */
public enum Platform {
    /** Bukkit puro (sin BungeeCord chat, sin Paper API). */
    CRAFTBUKKIT,
    /** Spigot y derivados sin Paper API. */
    SPIGOT,
    /** Paper y derivados. */
    PAPER,
    /** Folia, con regionización: schedulers por región obligatorios. */
    FOLIA;

    public static Platform detect() {
        // Order matters: Folia also ships Paper classes and Paper ships Spigot ones, so the most
        // specific marker must be checked first.
        if (hasClass("io.papermc.paper.threadedregions.RegionizedServer")) return FOLIA;
        if (hasClass("io.papermc.paper.util.MCUtil")
                || hasClass("io.papermc.paper.ServerBuildInfo")) return PAPER;
        if (hasClass("org.spigotmc.SpigotConfig")) return SPIGOT;
        return CRAFTBUKKIT;
    }

    public boolean atLeast(Platform other) {
        // Relies on declaration order, so reordering the constants changes every atLeast result.
        return this.ordinal() >= other.ordinal();
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
