/*
 * Handles /TreeChop: onCommand lowercases the first argument and dispatches it, including its
 * short aliases, to a handler that checks the needed permission, acts on the per-player toggles,
 * the enabled flag or the config, and replies through messages. Once a subcommand is recognised
 * its handler returns true, so Bukkit shows the descriptor usage only for no arguments or an
 * unknown subcommand. Config changes go back through the plugin (reloadConf, resetConf, applyConf)
 * so messages, scanner and hardness are rebuilt from the new values. onTabComplete builds
 * permission-filtered suggestions per argument position, then narrows them by substring match on
 * the last argument.
 */
package me.CYDENEX.TreeChop.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.CYDENEX.TreeChop.G031;
import me.CYDENEX.TreeChop.Perms;
import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.core.Toggles;
import me.CYDENEX.TreeChop.lang.Messages;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.Nullable;

/** The command {@code /TreeChop} and its tab-completion. */
public final class TCCommand implements CommandExecutor, TabCompleter {

    /**
     * Used to reload, reset and apply the config and to read descriptor data and the logger.
     */
    private final G031 plugin;
    private final Conf conf;
    private final Messages messages;
    private final Toggles toggles;

    public TCCommand(G031 plugin, Conf conf, Messages messages, Toggles toggles) {
        this.plugin = plugin;
        this.conf = conf;
        this.messages = messages;
        this.toggles = toggles;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false; // Shows the yml command usage
        }
        // Lowercasing makes subcommands case-insensitive, so the tab suggestion pluginInfo matches
        // the case plugininfo.
        switch (args[0].toLowerCase()) {
            case "toggle", "t" -> { return toggle(sender, label, args); }
            case "reloadconfig", "rc" -> { return reloadConfig(sender); }
            case "enabled", "e" -> { return enabled(sender, args); }
            case "config", "c" -> { return config(sender, label, args); }
            case "help", "h", "?" -> { return help(sender, label, args); }
            case "plugininfo" -> { return pluginInfo(sender); }
            default -> { return false; }
        }
    }

    /**
     * The argument count picks the mode: one argument flips the sender's own state, two set it to
     * on or off, three or more set it for the named player, and any words after the name are
     * ignored.
     */
    private boolean toggle(CommandSender sender, String label, String[] args) {
        if (args.length == 1) { // A player toggling
            if (sender instanceof Player p) {
                if (!sender.hasPermission(Perms.SELF)) { return noPerm(sender); }
                // The boolean returned by toggles.toggle is what gets reported as the state.
                feedbackToggle(sender, p, toggles.toggle(p));
                return true;
            }
            // The console has no state of its own to flip, so it only gets the usage line.
            usageToggle(sender, label); // The console without specifying a player
            return true;
        }
        // Parsed before the length check, so a word other than on, true, off or false shows the
        // usage even when a player name follows.
        Boolean state = parseState(args[1]);
        if (state == null) {
            usageToggle(sender, label);
            return true;
        }
        if (args.length == 2) { // /TC toggle <on/off>: autotoggle
            if (sender instanceof Player p) {
                if (!sender.hasPermission(Perms.SELF)) { return noPerm(sender); }
                toggles.set(p, state);
                feedbackToggle(sender, p, state);
                return true;
            }
            usageToggle(sender, label);
            return true;
        }
        // For others (admin)
        if (!sender.hasPermission(Perms.TOGGLE)) { return noPerm(sender); }
        // Only online players are found, so an offline or misspelt name gets the invalidPlayer
        // message.
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            messages.send(sender, "invalidPlayer", "player", args[2]);
            return true;
        }
        toggles.set(target, state);
        feedbackToggle(sender, target, state);
        return true;
    }

    private void feedbackToggle(CommandSender sender, Player target, boolean enabled) {
        messages.send(sender, "toggled", "state", String.valueOf(enabled), "player", target.getName());
    }

    private void usageToggle(CommandSender sender, String label) {
        messages.raw(sender, "§b/" + label + " toggle §6on/off [Player]");
    }

    /**
     * A boxed Boolean lets null mean an unknown word; matching ignores case, e.g. ON gives true.
     */
    @Nullable
    private static Boolean parseState(String s) {
        if (s.equalsIgnoreCase("on") || s.equalsIgnoreCase("true")) { return true; }
        if (s.equalsIgnoreCase("off") || s.equalsIgnoreCase("false")) { return false; }
        return null;
    }

    /**
     * Reloads through the plugin so derived objects are rebuilt, shows any load errors to the
     * sender, then tells every online operator and the console who reloaded.
     */
    private boolean reloadConfig(CommandSender sender) {
        if (!sender.hasPermission(Perms.CONFIG)) { return noPerm(sender); }
        messages.send(sender, "reloading");
        sendErrors(sender, plugin.reloadConf());
        String note = messages.get("reloadedBy", "player", sender.getName());
        for (Player op : Bukkit.getOnlinePlayers()) {
            if (op.isOp()) { messages.raw(op, note); }
        }
        plugin.log().info(note);
        return true;
    }

    /**
     * Without a second argument it only reports the current flag, and the permission is needed
     * even for that.
     */
    private boolean enabled(CommandSender sender, String[] args) {
        if (!sender.hasPermission(Perms.ENABLE)) { return noPerm(sender); }
        if (args.length == 1) { // Status
            messages.send(sender, "enabledStatus", "state", String.valueOf(conf.enabled()));
            return true;
        }
        // Only true or false in any case is accepted, because Boolean.parseBoolean would turn any
        // other word into false.
        if (!args[1].equalsIgnoreCase("true") && !args[1].equalsIgnoreCase("false")) {
            messages.send(sender, "mustBeBool");
            return true;
        }
        conf.setEnabled(Boolean.parseBoolean(args[1]));
        // Echoes the lowercased argument, e.g. TRUE is shown as true.
        messages.send(sender, "enabledSet", "state", args[1].toLowerCase());
        return true;
    }

    private boolean config(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission(Perms.CONFIG)) { return noPerm(sender); }
        if (args.length == 1) {
            messages.raw(sender, "§b/" + label + " config §6<reset|set|reload>");
            return true;
        }
        switch (args[1].toLowerCase()) {
            case "reset" -> {
                if (args.length == 2) {
                    messages.raw(sender, "§b/" + label + " config reset §6Confirm");
                    return true;
                }
                // Any word other than confirm, in any case, does nothing and sends no reply.
                if (args[2].equalsIgnoreCase("confirm")) {
                    plugin.resetConf();
                    messages.send(sender, "configResetted");
                }
                return true;
            }
            case "set" -> {
                // At least a key and one value word are required, i.e. four arguments counting
                // config and set.
                if (args.length <= 3) {
                    messages.raw(sender, "§b/" + label + " config set §6<key> <value...>");
                    return true;
                }
                // Joins the remaining arguments with spaces, so /tc config set hardnessFormula
                // logs * 2 stores the value logs * 2.
                String value = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                List<String> errors = conf.setValue(args[2], value);
                // A non-null list is shown as errors and skips both applyConf and the success
                // message.
                if (errors != null) {
                    sendErrors(sender, errors);
                } else {
                    plugin.applyConf(); // Rebuild what the key affects (formula, scan...)
                    messages.send(sender, "configSet", "key", args[2], "value", value);
                }
                return true;
            }
            case "reload" -> { return reloadConfig(sender); }
            // Unknown config actions end silently with true, so no usage text appears.
            default -> { return true; }
        }
    }

    /**
     * Each case answers only if the sender has that area's permission; arrow cases do not fall
     * through, so a failed check leaves the switch and reaches the no-permission reply at the end.
     */
    private boolean help(CommandSender sender, String label, String[] args) {
        if (args.length == 1) {
            messages.raw(sender, "§b/" + label + " help §6<...>");
            return true;
        }
        switch (args[1].toLowerCase()) {
            case "toggle" -> {
                if (sender.hasPermission(Perms.TOGGLE) || sender.hasPermission(Perms.SELF)) {
                    messages.raw(sender, "§aTreeChop command for a player to toggle TreeChop for players.");
                    return true;
                }
            }
            case "enabled" -> {
                if (sender.hasPermission(Perms.ENABLE)) {
                    messages.raw(sender, "§aCommand to enable or disable TreeChop on this server.");
                    return true;
                }
            }
            // No permission is needed here, matching the pluginInfo command, which checks none
            // either.
            case "plugininfo" -> {
                messages.raw(sender, "§aCommand for plugin information.");
                return true;
            }
            case "config" -> {
                if (sender.hasPermission(Perms.CONFIG)) {
                    messages.raw(sender, "§aCommand to edit config.");
                    return true;
                }
            }
            case "reloadconfig" -> {
                if (sender.hasPermission(Perms.CONFIG)) {
                    messages.raw(sender, "§aUse for reloading config file.");
                    return true;
                }
            }
            case "configreset" -> {
                if (sender.hasPermission(Perms.CONFIG)) {
                    messages.raw(sender, "§aUse to reset config file.");
                    return true;
                }
            }
            default -> {
                messages.raw(sender, "§b/" + label + " help §6<...>");
                return true;
            }
        }
        messages.send(sender, "noPermission");
        messages.rawSub(sender, "§b/" + label + " help §6<...>");
        return true;
    }

    private boolean pluginInfo(CommandSender sender) {
        PluginDescriptionFile desc = plugin.getDescription();
        messages.raw(sender, "§7-§8- §a" + plugin.getName() + " §2V" + desc.getVersion() + " §8-§7-");
        messages.rawSub(sender, "§3Author: §a" + String.join(", ", desc.getAuthors()));
        messages.rawSub(sender, "§3Website: §a" + desc.getWebsite());
        messages.rawSub(sender, "§2" + plugin.getName() + "-Status: "
                + (conf.enabled() ? "§aEnabled" : "§cDisabled"));
        return true;
    }

    private boolean noPerm(CommandSender sender) {
        messages.send(sender, "noPermission");
        return true;
    }

    /**
     * The first error becomes a main line and every following one a sub-line; null prints nothing.
     */
    private void sendErrors(CommandSender sender, @Nullable List<String> errors) {
        if (errors == null) { return; }
        int n = 0;
        for (String s : errors) {
            if (n++ == 0) { messages.raw(sender, "§c" + s); }
            else { messages.rawSub(sender, "§c" + s); }
        }
    }

    /**
     * Returning null instead of a list lets Bukkit suggest online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> list = new ArrayList<>();
        // The first position offers only subcommands the sender may use, plus pluginInfo and help,
        // which are always offered.
        if (args.length == 1) { // The main subcommands
            if (sender.hasPermission(Perms.CONFIG)) {
                list.add("config");
                list.add("reloadconfig");
            }
            if (sender.hasPermission(Perms.ENABLE)) {
                list.add("enabled");
            }
            if (sender.hasPermission(Perms.TOGGLE) || sender.hasPermission(Perms.SELF)) {
                list.add("toggle");
            }
            list.add("pluginInfo");
            list.add("help");
        } else {
            // Cases without an early return only fill list; the shared filter below then runs on
            // it.
            switch (args[0].toLowerCase()) {
                case "t", "toggle" -> {
                    if (!sender.hasPermission(Perms.TOGGLE) && !sender.hasPermission(Perms.SELF)) {
                        return list;
                    }
                    if (args.length == 2) {
                        list.add("on");
                        list.add("off");
                    } else if (args.length == 3 && sender.hasPermission(Perms.TOGGLE)) {
                        // Only the toggle permission unlocks name completion at the third
                        // position.
                        return null; // Player names
                    }
                }
                case "c", "config" -> {
                    if (!sender.hasPermission(Perms.CONFIG)) {
                        return list;
                    }
                    if (args.length == 2) {
                        list.add("reset");
                        list.add("set");
                        list.add("reload");
                    } else if (args[1].equalsIgnoreCase("set")) {
                        if (args.length == 3) {
                            // At the key position all config key names are offered; at the value
                            // position the key's current value, or Invalid key when getValue gives
                            // null, is offered as a hint.
                            list.addAll(conf.keyNames());
                        } else if (args.length == 4) {
                            Object existing = conf.getValue(args[2]);
                            list.add(existing == null ? "Invalid key" : existing.toString());
                        }
                    } else if (args[1].equalsIgnoreCase("reset") && args.length == 3) {
                        list.add("Confirm");
                    }
                }
                case "rc", "reloadconfig" -> { return list; }
                case "e", "enabled" -> {
                    if (!sender.hasPermission(Perms.ENABLE)) {
                        return list;
                    }
                    if (args.length == 2) {
                        // Suggests the opposite of the current flag, e.g. false while enabled.
                        list.add(String.valueOf(!conf.enabled()));
                    }
                }
                case "?", "h", "help" -> {
                    if (args.length == 2) {
                        if (sender.hasPermission(Perms.CONFIG)) {
                            list.add("config");
                            // Mixed-case names still reach the help cases, because help lowercases
                            // its argument.
                            list.add("reloadConfig");
                            list.add("configReset");
                        }
                        if (sender.hasPermission(Perms.ENABLE)) {
                            list.add("enabled");
                        }
                        if (sender.hasPermission(Perms.TOGGLE) || sender.hasPermission(Perms.SELF)) {
                            list.add("toggle");
                        }
                        list.add("pluginInfo");
                    }
                }
                default -> {
                    // Nothing to add
                }
            }
        }
        // Filters the suggestions by partial match of the last argument
        List<String> auto = new ArrayList<>();
        // Case-insensitive substring filter: a sender with the config permission typing fig keeps
        // config and reloadconfig; an empty last argument keeps all, and if nothing matches the
        // unfiltered list is returned.
        String last = args[args.length - 1].toLowerCase();
        for (String s : list) {
            if (s.toLowerCase().contains(last)) {
                auto.add(s);
            }
        }
        return auto.isEmpty() ? list : auto;
    }
}
