// Stand-in runtime (not a real server's code): starts the in-memory server with its plug-ins and
// runs console lines on it (the commands are listed in the README); each line returns the output
// lines it produced.
package org.bukkit.standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDamageAbortEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class StandinServer {
    private final File dir;
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<PluginLoader> loaders = new ArrayList<>();
    private boolean stopped;

    private StandinServer(File dir, Consumer<String> echo) {
        this.dir = dir;
        this.server = new Server(echo);
        Bukkit.setServer(server);
    }

    /**
     * Starts a server whose files are under dir (plug-in data in dir/plugins/NAME/), loads each
     * plug-in (a jar or a build directory with plugin.yml) in its own class loader and enables it.
     */
    public static StandinServer start(File dir, File... plugins) {
        return start(dir, null, plugins);
    }

    static StandinServer start(File dir, Consumer<String> echo, File... files) {
        StandinServer s = new StandinServer(dir, echo);
        for (File f : files) {
            s.load(f);
        }
        // Plug-ins are enabled in the order their files were given, with no ordering by depend or
        // softdepend from plugin.yml and no onLoad call, whereas Bukkit orders loading by those
        // keys and calls onLoad on each plug-in before enabling any.
        for (JavaPlugin p : s.plugins) {
            s.server.getPluginManager().enablePlugin(p);
        }
        return s;
    }

    private void load(File file) {
        try {
            PluginLoader l = new PluginLoader(file, new File(dir, "plugins"));
            loaders.add(l);
            if (l.yml.get("permissions") instanceof Map<?, ?> perms) {
                perms.forEach((node, v) -> {
                    if (v instanceof Map<?, ?> m && m.get("default") != null) {
                        server.permissionDefault(String.valueOf(node), String.valueOf(m.get("default")));
                    }
                });
            }
            JavaPlugin p = (JavaPlugin) l.loadClass(l.description.getMain()).getDeclaredConstructor().newInstance();
            if (l.yml.get("commands") instanceof Map<?, ?> cmds) {
                cmds.forEach((name, v) -> {
                    Map<?, ?> m = v instanceof Map<?, ?> x ? x : Map.of();
                    Object a = m.get("aliases");
                    List<String> aliases = a instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                            : a == null ? List.of() : List.of(String.valueOf(a));
                    Object usage = m.get("usage");
                    server.register(new PluginCommand(String.valueOf(name), usage == null ? "/" + name : String.valueOf(usage), aliases, p));
                });
            }
            plugins.add(p);
        } catch (Exception | LinkageError e) {
            server.getLogger().log(Level.SEVERE, "Could not load '" + file + "'", e);
        }
    }

    /** Runs one console line and returns the output lines it produced (also those of ticks it ran). */
    public List<String> run(String line) {
        int from = server.output().size();
        try {
            exec(line);
        } catch (RuntimeException e) {
            server.out("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
        List<String> all = server.output();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    /** Runs several lines (split on \n) and returns all their output. */
    public List<String> script(String lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines.split("\n")) {
            out.addAll(run(line));
        }
        return out;
    }

    /** Everything printed since start. */
    public List<String> output() {
        return server.output();
    }

    /** onDisable of every plug-in; stops the async threads. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.getPluginManager().disablePlugin(plugins.get(i));
        }
        ((Scheduler) server.getScheduler()).stop();
        for (PluginLoader l : loaders) {
            try {
                l.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    private void exec(String line) {
        String t = line.trim();
        if (t.isEmpty() || t.startsWith("#")) {
            return;
        }
        if (t.startsWith("/")) {
            command(server.getConsoleSender(), t.substring(1));
            return;
        }
        int c = t.indexOf(": /");
        if (c > 0 && !t.startsWith("tab ")) {
            command(online(t.substring(0, c)), t.substring(c + 3));
            return;
        }
        String[] w = t.split("\\s+");
        switch (w[0]) {
            case "tick" -> {
                for (int n = w.length > 1 ? i(w[1]) : 1; n > 0; n--) {
                    server.tick();
                }
            }
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> {
                Player p = online(w[1]);
                call(new PlayerQuitEvent(p));
                p.quit();
                server.out(p.getName() + " left the game");
            }
            case "op" -> {
                server.player(w[1]).setOp(true);
                server.out("Made " + w[1] + " a server operator");
            }
            case "perm" -> server.player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
            case "tp" -> {
                Player p = online(w[1]);
                World world = w.length > 5 ? server.world(w[5]) : p.getWorld();
                p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            }
            case "give" -> {
                ItemStack item = new ItemStack(material(w[2]));
                if (w.length > 3) {
                    Damageable m = (Damageable) item.getItemMeta();
                    m.setDamage(i(w[3]));
                    item.setItemMeta(m);
                }
                // Replaces whatever is in the main hand, unlike vanilla /give, which adds the item
                // to the inventory.
                online(w[1]).getInventory().setItemInMainHand(item);
            }
            case "enchant" -> online(w[1]).getInventory().getItemInMainHand()
                    .addUnsafeEnchantment(Enchantment.valueOf(w[2].toUpperCase(Locale.ROOT)), i(w[3]));
            case "effect" -> {
                PotionEffectType type = PotionEffectType.valueOf(w[2].toUpperCase(Locale.ROOT));
                // The number is the effect level, so "effect Steve haste 2" gives amplifier 1, and
                // 0 or less removes the effect; vanilla /effect takes the amplifier itself and a
                // duration, and no duration is set here.
                if (i(w[3]) > 0) {
                    online(w[1]).addPotionEffect(new PotionEffect(type, i(w[3]) - 1));
                } else {
                    online(w[1]).removePotionEffect(type);
                }
            }
            case "gamemode" -> online(w[2]).setGameMode(GameMode.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "sneak" -> online(w[1]).setSneaking(Boolean.parseBoolean(w[2]));
            case "setblock" -> block(server.world("world"), w, 1).setBlockData(data(w[4]));
            case "fill" -> {
                BlockData d = data(w[7]);
                World world = server.world("world");
                for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++) {
                    for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++) {
                        for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++) {
                            world.getBlockAt(x, y, z).setBlockData(d);
                        }
                    }
                }
            }
            case "break" -> {
                Player p = online(w[1]);
                p.breakBlock(block(p.getWorld(), w, 2));
            }
            case "dig" -> {
                Player p = online(w[1]);
                Block b = block(p.getWorld(), w, 2);
                // Insta-break starts true only in creative or for blocks of hardness zero or less,
                // whatever the tool, enchantments or effects, whereas a real server also sets it
                // when tool speed and effects are high enough; a listener that sets it makes the
                // block break at once.
                BlockDamageEvent e = new BlockDamageEvent(p, b, p.getGameMode() == GameMode.CREATIVE || b.getType().getHardness() <= 0);
                call(e);
                if (!e.isCancelled() && e.getInstaBreak()) {
                    p.breakBlock(b);
                }
            }
            case "abort" -> {
                Player p = online(w[1]);
                call(new BlockDamageAbortEvent(p, block(p.getWorld(), w, 2)));
            }
            case "rightclick" -> {
                call(new PlayerInteractEvent(online(w[1]), Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
            }
            case "hold" -> {
                Player p = online(w[1]);
                PlayerItemHeldEvent e = new PlayerItemHeldEvent(p);
                call(e);
                if (e.isCancelled()) {
                    server.out("hold " + p.getName() + " " + w[2] + " cancelled");
                } else {
                    p.getInventory().setHeldItemSlot(i(w[2]));
                }
            }
            case "click" -> {
                InventoryClickEvent e = new InventoryClickEvent(online(w[1]), i(w[2]));
                call(e);
                if (e.isCancelled()) {
                    server.out("click " + w[1] + " " + w[2] + " cancelled");
                }
            }
            case "tab" -> tab(line.stripLeading().substring(3).stripLeading());
            case "look" -> look(w);
            case "info" -> info(server.getPlayerExact(w[1]) != null ? server.getPlayerExact(w[1]) : server.player(w[1]));
            case "stop" -> stop();
            default -> server.out("unknown console command: " + t);
        }
    }

    private void join(String name, boolean op) {
        Player p = server.player(name);
        if (p.isOnline()) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // Each join puts the player at 0.5 64 0.5 in world "world", wherever they left, while a
        // real server restores the position saved when they quit.
        p.join(new Location(server.world("world"), 0.5, 64, 0.5));
        if (op) {
            p.setOp(true);
        }
        call(new PlayerJoinEvent(p));
        server.out(p.getName() + " joined the game");
    }

    /** A command line without its slash; unknown labels get Bukkit's answer. */
    private void command(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        PluginCommand c = server.getPluginCommand(parts[0]);
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** "[NAME:] /COMMAND ARGS": prints the completions; a trailing space completes an empty argument. */
    private void tab(String s) {
        CommandSender sender = server.getConsoleSender();
        int c = s.indexOf(": /");
        if (c > 0) {
            sender = online(s.substring(0, c));
            s = s.substring(c + 2);
        }
        String[] parts = s.substring(1).split(" ", -1);
        PluginCommand cmd = server.getPluginCommand(parts[0]);
        if (cmd == null || parts.length < 2) {
            throw new IllegalArgumentException("nothing to complete: " + s);
        }
        server.out("tab " + cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
    }

    /** The non-air blocks of world "world" in the box, bottom up, with their data. */
    private void look(String[] w) {
        int[] a = new int[6];
        for (int k = 0; k < 6; k++) {
            a[k] = i(w[w.length > 6 ? k + 1 : k % 3 + 1]);
        }
        World world = server.world("world");
        boolean any = false;
        for (int y = Math.min(a[1], a[4]); y <= Math.max(a[1], a[4]); y++) {
            for (int x = Math.min(a[0], a[3]); x <= Math.max(a[0], a[3]); x++) {
                for (int z = Math.min(a[2], a[5]); z <= Math.max(a[2], a[5]); z++) {
                    Block b = world.getBlockAt(x, y, z);
                    if (!b.getType().isAir()) {
                        server.out(x + " " + y + " " + z + " " + b.getBlockData().getAsString());
                        any = true;
                    }
                }
            }
        }
        if (!any) {
            server.out("nothing");
        }
    }

    private void info(Player p) {
        PlayerInventory inv = p.getInventory();
        List<String> items = new ArrayList<>();
        for (int s = 0; s < 36; s++) {
            if (inv.getItem(s) != null) {
                items.add(s + ": " + inv.getItem(s));
            }
        }
        Location l = p.getLocation();
        server.out("info " + p.getName() + ": " + (l == null ? "never joined" : "at " + l)
                + ", hand " + inv.getItemInMainHand() + " (slot " + inv.getHeldItemSlot() + "), inventory " + items
                + ", exp " + p.getTotalExperience() + ", exhaustion " + Server.n(p.getExhaustion())
                + ", block break speed modifiers " + p.getAttribute(Attribute.BLOCK_BREAK_SPEED).getModifiers()
                + ", " + p.getGameMode() + (p.isOp() ? ", op" : "") + (p.isSneaking() ? ", sneaking" : "")
                + ", online " + p.isOnline());
    }

    private Player online(String name) {
        Player p = server.getPlayerExact(name.trim());
        if (p == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return p;
    }

    private void call(Event e) {
        server.getPluginManager().callEvent(e);
    }

    private static Block block(World world, String[] w, int at) {
        return world.getBlockAt(i(w[at]), i(w[at + 1]), i(w[at + 2]));
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static Material material(String name) {
        Material m = Material.getMaterial(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
        if (m == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return m;
    }

    /** "oak_leaves" or "oak_leaves[persistent=true]"; leaves are not persistent unless said. */
    private static BlockData data(String s) {
        int b = s.indexOf('[');
        // Only the material is read, plus persistent=true for leaves; any other state in brackets
        // is ignored, unlike Bukkit's createBlockData for a string, which reads every state given.
        BlockData d = material(b < 0 ? s : s.substring(0, b)).createBlockData();
        if (d instanceof Leaves leaves) {
            leaves.setPersistent(s.contains("persistent=true"));
        }
        return d;
    }
}
