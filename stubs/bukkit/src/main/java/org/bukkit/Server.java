// Stand-in for the Bukkit API (not Bukkit's own code): the in-memory server, its players, worlds,
// commands, permission defaults, scheduler and the output lines (what the world shows a person).
package org.bukkit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.Scheduler;

public class Server {
    private final List<String> output = new ArrayList<>();
    private final Consumer<String> echo;
    /** Every player known by name (lower case), online or not: UUID and data stay across quit and join. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final RegionScheduler regionScheduler = new RegionScheduler(scheduler);
    private final GlobalRegionScheduler globalScheduler = new GlobalRegionScheduler(scheduler);
    private final AsyncScheduler asyncScheduler = new AsyncScheduler(scheduler);
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Logger logger = logger("[Server] ");
    private int entityIds;

    public Server(Consumer<String> echo) {
        this.echo = echo;
    }

    public String getName() { return "Standin"; }
    public String getVersion() { return "standin-1.0 (MC: 1.21)"; }
    public boolean getOnlineMode() { return false; }
    public Logger getLogger() { return logger; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public RegionScheduler getRegionScheduler() { return regionScheduler; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalScheduler; }
    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }

    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public synchronized Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    // ---- stand-in runtime ----

    /** Adds one output line (and echoes it when the server was started with an echo). */
    public void out(String line) {
        synchronized (output) {
            output.add(line);
        }
        if (echo != null) {
            echo.accept(line);
        }
    }

    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** The known player of this name, made on first use. */
    public synchronized Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(name));
    }

    /** The world of this name, made on first use. */
    public synchronized World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Registers a plug-in command under its name and aliases; the first owner of a label keeps it. */
    public void register(PluginCommand c) {
        commands.putIfAbsent(c.getName().toLowerCase(Locale.ROOT), c);
        for (String a : c.getAliases()) {
            commands.putIfAbsent(a.toLowerCase(Locale.ROOT), c);
        }
    }

    public void permissionDefault(String node, String value) {
        permissionDefaults.put(node.toLowerCase(Locale.ROOT), value.toLowerCase(Locale.ROOT));
    }

    /** The plugin.yml default of a node (true, false, op, not op), or null when no plug-in declares it. */
    public String permissionDefault(String node) {
        return permissionDefaults.get(node.toLowerCase(Locale.ROOT));
    }

    public synchronized int nextEntityId() {
        return ++entityIds;
    }

    /** One tick: the due scheduled work, then the entities of every world. */
    public void tick() {
        scheduler.tick();
        List<World> all;
        synchronized (this) {
            all = new ArrayList<>(worlds.values());
        }
        for (World w : all) {
            w.tick();
        }
    }

    /** A logger printing "prefix message" lines, "prefix WARN message" for warnings. */
    public Logger logger(String prefix) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                Level v = r.getLevel();
                Throwable t = r.getThrown();
                out(prefix + (v == Level.INFO ? "" : v == Level.WARNING ? "WARN " : v.getName() + " ")
                        + new SimpleFormatter().formatMessage(r) + (t == null ? "" : ": " + t));
                if (t != null) {
                    t.printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return l;
    }

    /** "X Y Z" of a location, numbers without needless decimals. */
    public static String pos(Location l) {
        return n(l.getX()) + " " + n(l.getY()) + " " + n(l.getZ());
    }

    public static String n(double d) {
        return BigDecimal.valueOf(Math.round(d * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }
}
