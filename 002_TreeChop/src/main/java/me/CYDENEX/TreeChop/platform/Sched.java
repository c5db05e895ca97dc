package me.CYDENEX.TreeChop.platform;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Abstracción de scheduling: la misma lógica de tala corre en Paper clásico y en
 * Folia sin cambios de código, porque el plugin solo agenda a través de esta
 * interfaz.
 */
public interface Sched {

    /** Ejecuta en la región que posee {@code loc}. */
    Task runAtBlock(Location loc, Runnable task);

    /** {@link #runAtBlock} periódico (delay/period en ticks). */
    Task runTimerAtBlock(Location loc, Runnable task, long delayTicks, long periodTicks);

    /** Ejecuta siguiendo a la entidad. */
    Task runAtEntity(Entity entity, Runnable task);

    /** Ejecuta en el hilo global de la plataforma. */
    Task runGlobal(Runnable task);

    /** {@link #runGlobal} periódico (delay/period en ticks). */
    Task runGlobalTimer(Runnable task, long delayTicks, long periodTicks);

    /** Ejecuta fuera de cualquier hilo de juego. NO tocar el mundo. */
    Task runAsync(Runnable task);

    /**
     * Handle returned by every scheduling call; cancel stops repeating work.
     */
    interface Task {
        void cancel();

        /**
         * FoliaSched also returns true for work that was never scheduled, so true doesn't prove
         * cancel() was called.
         */
        boolean isCancelled();
    }
}
