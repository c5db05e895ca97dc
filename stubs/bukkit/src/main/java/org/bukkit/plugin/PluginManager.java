// Stand-in for the Bukkit API (not Bukkit's own code): event handlers and plug-in enable/disable.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers the public @EventHandler methods (static ones too) that take one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // A disabled plug-in can register here, while Bukkit throws IllegalPluginAccessException
        // for one.
        synchronized (handlers) {
            // Only public methods are found here, while Bukkit also registers non-public handlers
            // declared on the listener's own class.
            for (Method m : listener.getClass().getMethods()) {
                EventHandler h = m.getAnnotation(EventHandler.class);
                if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    m.setAccessible(true);
                    handlers.add(new Handler(plugin, listener, m, h));
                }
            }
            // Stable: same priority keeps the order of registration.
            handlers.sort(Comparator.comparing((Handler h) -> h.info().priority()));
        }
    }

    /** Runs the handlers by priority, skipping ignoreCancelled ones once the event is cancelled. */
    public void callEvent(Event event) {
        List<Handler> list;
        synchronized (handlers) {
            list = new ArrayList<>(handlers);
        }
        for (Handler h : list) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || !h.plugin().isEnabled()
                    || h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin().getDescription().getFullName(), e instanceof InvocationTargetException i ? i.getCause() : e);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then its tasks are cancelled and its handlers dropped. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        synchronized (handlers) {
            handlers.removeIf(h -> h.plugin() == plugin);
        }
    }
}
