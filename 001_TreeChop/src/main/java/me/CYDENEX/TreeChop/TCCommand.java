/*
 * Handles the TreeChop command and its tab completion. onCommand switches on the lowercased first
 * argument to reach subcommands for config reload, reset and set, the server-wide enable flag,
 * per-player toggling, plugin info, debug mode and help, and most of them check a permission node
 * first. Both methods share the static plugin and conf references that the constructor fills in;
 * when the configuration object is replaced, confUpdated must run or commands keep the old one.
 * Replies use getPre for a leading line and getPre1 for follow-up lines. onTabComplete repeats the
 * same subcommand tree and permission checks to build suggestions.
 */
package me.CYDENEX.TreeChop;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import me.CYDENEX.TreeChop.intern.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TCCommand implements CommandExecutor, TabCompleter {
    /**
     * Sent without the plugin prefix, unlike the no-permission line that the help branch builds
     * itself.
     */
    final String noPerm = "§4no permission for this command!";

    /**
     * Static, so all instances share these two fields; each new TCCommand overwrites them with the
     * current plugin instance and configuration.
     */
    private static G031 plugin;
    private static Conf conf;

    public TCCommand() {
        plugin = G031.getInstance();
        conf = G031.conf;
    }

    //******************************//
    /////////// Utilities ///////////
    //****************************//

    public void confUpdated() {
        // Re-reads G031.conf so later commands see a replaced configuration object, because the
        // constructor only captured the one current at that moment.
        conf = G031.conf;
    }

    /**
     * Send an error messages to the command sender from the list.
     */
    private void configErrors(@Nonnull CommandSender sender ,List<String> errors) {
        // Non-player senders such as the console get nothing, and a null list means there is
        // nothing to report; every line uses the follow-up prefix getPre1.
        if (!(sender instanceof Player) || errors == null) {
            return;
        }
        for (String s:errors) {
            sender.sendMessage(plugin.getPre1() + " §c" + s);
        }
    }

    /**
     * Send an messages to the command sender from the list.
     */
    private void sendMessages(@Nonnull CommandSender sender ,List<String> list) {
        sendMessages(sender, list, true);
    }

    /**
     * Send messages to the command sender from the list; if first is set, the first one gets the main prefix.
     */
    private void sendMessages(@Nonnull CommandSender sender ,List<String> list, boolean first) {
        // Only players receive these lines, so console output is dropped. With first true, three
        // lines get getPre, getPre1, getPre1; with first false all three get getPre1, which reload
        // uses because it has already sent its own leading line.
        if (!(sender instanceof Player) || list == null) {
            return;
        }
        int n = 0;
        for (String s:list) {
            // n++ runs even when first is false, so n only counts lines, and only the first
            // element with first true gets the main prefix.
            if (n++ == 0 && first) {
                sender.sendMessage(plugin.getPre() + " §c" + s);
            } else {
                sender.sendMessage(plugin.getPre1() + " §c" + s);
            }
        }
    }

    /**
     * Builds the same text that the toggle branches write inline for an unknown target name.
     */
    private String invalidPlayer(String args) {
        return plugin.getPre() + " §4" + args + "§c invalid player!";
    }

    //******************************//
    /////////////// Main ///////////
    //****************************//

    public boolean onCommand(@Nonnull CommandSender sender, @Nonnull Command command, @Nonnull String label, @Nonnull String[] args) {
        // Returning false makes Bukkit print the command's usage text, here for a bare command
        // with no subcommand.
        if (args.length == 0) {
            return false;
        }
        // Subcommand names match in any case, and each case accepts a long name and a short alias.
        switch (args[0].toLowerCase()) {
            case "rc", "reloadconfig" -> {
                if (!sender.hasPermission("G031.Command.TreeChop.config")) {
                    sender.sendMessage(noPerm);
                    return true;
                }
                sender.sendMessage(plugin.getPre() + " §aReloading config...");
                // Lines returned by reload get no leading prefix because the message just before
                // already carried it; a null result prints nothing.
                sendMessages(sender ,conf.reload(), false);
                // Both the online operators and the plugin log record who triggered the reload.
                Utils.sendMessageToAllOperators(plugin.getPre() + " §aConfig reloaded by §c" + sender.getName());
                plugin.log(Utils.Level.LOG, "§aConfig reloaded by §c" + sender.getName());
                return true;
            }
            case "enabled", "e" -> {
                if (!sender.hasPermission("G031.Command.TreeChop.enable")) {
                    sender.sendMessage(noPerm);
                    return true;
                }
                if (args.length == 1) {
                    sender.sendMessage(plugin.getPre() + " §2TreeChop plugin is enabled §c" + conf.treeChopEnabled);
                    return true;
                }
                // Only the words true or false, in any case, are accepted, since parseBoolean
                // alone would turn any other word into false.
                if (!(args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false"))) {
                    sender.sendMessage(plugin.getPre() + " §cIt must be true or false!");
                    return true;
                }
                boolean b = Boolean.parseBoolean(args[1]);
                // The new value is set on the config object and saved before reloadConf is called.
                conf.treeChopEnabled = b;
                conf.save();
                plugin.reloadConf();
                sender.sendMessage(plugin.getPre() + " §2TreeChop setted to §c" + args[1]);
                return true;
            }
            case "toggle", "t" -> {
                // With no on/off word the sender flips its own state, which needs self_toggle and
                // a player sender.
                if (args.length == 1) {
                    if (!(sender.hasPermission("G031.Command.TreeChop.self_toggle"))) {
                        sender.sendMessage(noPerm);
                        return true;
                    }
                    if (!(sender instanceof Player p)) {
                        sender.sendMessage(plugin.getPre() + " §b/" + label + " toggle §6on/off <Player>");
                        return true;
                    }
                    Listener.toggle(p);
                    sender.sendMessage(plugin.getPre() + " §2TreeChop toggled §c" + Listener.getToggle(p) + "§2 for §6" + p.getName());
                    return true;
                }
                // A console that gives only on/off has no player to target, so it gets usage. Past
                // this check p is null only when a third argument names the target.
                if (!(sender instanceof Player) && args.length == 2) {
                    sender.sendMessage(plugin.getPre() + " §b/" + label + " toggle §6on/off <Player>");
                    return true;
                }
                // null for the console, which may only toggle other players
                Player p = sender instanceof Player ? (Player) sender : null;
                // Two arguments change the sender's own state under self_toggle. Three or more
                // target the named online player under toggle and report back to the sender, not
                // the target; extra arguments are ignored.
                switch (args[1].toLowerCase()) {
                    case "on", "true" -> {
                        if (args.length == 2) {
                            if (!sender.hasPermission("G031.Command.TreeChop.self_toggle")) {
                                sender.sendMessage(noPerm);
                                return true;
                            }
                            Listener.toggle(p, true);
                            p.sendMessage(plugin.getPre() + " §2TreeChop toggled §c" + Listener.getToggle(p) + "§2 for §6" + p.getName());
                            return true;
                        }
                        if (!sender.hasPermission("G031.Command.TreeChop.toggle")) {
                            sender.sendMessage(noPerm);
                            return true;
                        }
                        // getPlayerExact needs the full name of an online player,
                        // case-insensitively, and a partial name gives null.
                        Player p2 = Bukkit.getServer().getPlayerExact(args[2]);
                        if (p2 == null) {
                            sender.sendMessage(plugin.getPre() + " §4" + args[2] + "§c invalid player!");
                            return true;
                        }
                        Listener.toggle(p2, true);
                        sender.sendMessage(plugin.getPre() + " §2TreeChop toggled §c" + Listener.getToggle(p2) + "§2 for §6" + p2.getName());
                    }
                    case "off", "false" -> {
                        if (args.length == 2) {
                            if (!sender.hasPermission("G031.Command.TreeChop.self_toggle")) {
                                sender.sendMessage(noPerm);
                                return true;
                            }
                            Listener.toggle(p, false);
                            p.sendMessage(plugin.getPre() + " §2TreeChop toggled §c" + Listener.getToggle(p) + "§2 for §6" + p.getName());
                            return true;
                        }
                        if (!sender.hasPermission("G031.Command.TreeChop.toggle")) {
                            sender.sendMessage(noPerm);
                            return true;
                        }
                        Player p2 = Bukkit.getServer().getPlayerExact(args[2]);
                        if (p2 == null) {
                            sender.sendMessage(plugin.getPre() + " §4" + args[2] + "§c invalid player!");
                            return true;
                        }
                        Listener.toggle(p2, false);
                        sender.sendMessage(plugin.getPre() + " §2TreeChop toggled §c" + Listener.getToggle(p2) + "§2 for §6" + p2.getName());
                    }
                    // Any other word, including a player name given where on/off belongs, only
                    // prints usage.
                    default -> sender.sendMessage(plugin.getPre() + " §b/" + label + " toggle §6on/off [Player]");
                }
                return true;
            }
            case "config", "c" -> {
                if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                    sender.sendMessage(noPerm);
                    return true;
                }
                if (args.length == 1) {
                    sender.sendMessage(plugin.getPre() + " §b/" + label + " config §6<...>");
                    return true;
                }
                switch (args[1].toLowerCase()) {
                    case "reset" -> {
                        // Resetting needs the extra word confirm. Any other word leaves this case
                        // and reaches the closing return true without a reply.
                        if (args.length == 2) {
                            sender.sendMessage(plugin.getPre() + " §b/" + label + " config reset §6Confirm");
                            return true;
                        }
                        switch (args[2].toLowerCase()) {
                            case "confirm" -> {
                                conf.resetFile();
                                sender.sendMessage(plugin.getPre() + " §2Config file resetted to default values!");
                                return true;
                            }
                        }
                    }
                    case "set" -> {
                        if (args.length == 2 || args.length == 3) {
                            sender.sendMessage(plugin.getPre() + " §b/" + label + " config set §6<key> <value...>");
                            return true;
                        }
                        // Arguments from the fourth on are joined with no separator, so "config
                        // set key a b" passes the value "ab". A null result from setValue is
                        // treated as success; otherwise each returned line is sent as an error.
                        if (args.length >= 4) {
                            String s = "";
                            for (int i = 3; i < args.length; i++) {
                                s += args[i];
                            }
                            List<String> error = conf.setValue(args[2], s);
                            if (error != null) {
                                sendMessages(sender ,error);
                                return true;
                            }
                            sender.sendMessage(plugin.getPre() + " §2set §a" + args[2] + " §2to: §a" + s + " ");
                            return true;
                        }
                    }
                    // Same steps as the reloadconfig subcommand, guarded only by the config
                    // permission already checked for this branch.
                    case "reload" -> {
                        sender.sendMessage(plugin.getPre() + " §aReloading config...");
                        sendMessages(sender ,conf.reload(), false);
                        Utils.sendMessageToAllOperators(plugin.getPre() + " §aConfig reloaded by §c" + sender.getName());
                        plugin.log(Utils.Level.LOG, "§aConfig reloaded by §c" + sender.getName());
                        return true;
                    }
                }
                // Unknown config actions and an unconfirmed reset end here silently.
                return true;
            }
            // No permission check, so any sender may view this.
            case "plugininfo" -> {
                sender.sendMessage(plugin.getPre() + " §7-§8- §a" + plugin.getName() + " §2V" + plugin.getVersion() + " §8-§7-");
                // The author list's toString gives "[A, B]", and stripping the brackets leaves "A,
                // B".
                sender.sendMessage(plugin.getPre1() + " §3Author: §a" + plugin.getDescription().getAuthors().toString().replace("[", "").replace("]", ""));
                sender.sendMessage(plugin.getPre1() + " §3Website: §a" + plugin.getDescription().getWebsite());
                sender.sendMessage(plugin.getPre1() + " §2" + plugin.getName() + "-Status: " + statusText(conf.treeChopEnabled));
                // A non-null result is reported as outdated: element 0 is shown as the running
                // version, 1 as the online one, and 2 is appended to the download link.
                String[] ver = G031.checkVersion();
                if (ver != null) {
                    sender.sendMessage(
                            "§cThe plugin is outdated "
                                    + "(your version: " + ver[0] + ", online version: " + ver[1] + ")"
                                    + ",§a update it now at§b https://plugins.example/catalog/" + ver[2]
                                    + "§a or on modrinth§b https://modrinth.com/project/PROJECT_ID");
                }
                return true;
            }
            case "debugmode" -> {
                if (!(sender.hasPermission("G031.Command.TreeChop.debugmode"))) {
                    // Without the permission it returns false, so Bukkit shows usage instead of
                    // the no-permission message.
                    return false;
                }
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.getPre() + " §7Player only");
                    return true;
                }
                // The value returned by Trees.debugMode is shown in the reply, and getDebugMode
                // then decides whether the warning follows.
                sender.sendMessage(plugin.getPre() + " §cTreeChop debugMode §7(§4" + Trees.debugMode(p) + "§7)§4!");
                if (Trees.getDebugMode(p)) {
                    sender.sendMessage(plugin.getPre1() + " §cRepeat the command to deactivate it§4! §cAll corresponding blocks of the trees you touch will be replaced§4!");
                }
                return true;
            }
            case "?", "help", "h" -> {
                if (args.length == 1) {
                    sender.sendMessage(plugin.getPre() + " §b/" + label + " help §6<...>");
                    return true;
                }
                // A topic whose permission is missing breaks out of this switch, and so does an
                // unknown topic, so both reach the same no-permission reply below.
                switch (args[1].toLowerCase()) {
                    case "config" -> {
                        if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §aCommand to edit config.");
                        return true;
                    }
                    case "configeditor" -> {
                        if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §afor config editor with WebPanel §cW.I.P.");
                        return true;
                    }
                    case "reloadconfig" -> {
                        if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §aUse for reloading config file.");
                        return true;
                    }
                    case "configreset" -> {
                        if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §aUse to reset config file.");
                        return true;
                    }
                    case "plugininfo" -> {
                        sender.sendMessage(plugin.getPre() + " §aCommand for plugin infomation.");
                        return true;
                    }
                    case "enabled" -> {
                        if (!(sender.hasPermission("G031.Command.TreeChop.enable"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §aCommand to enable or disable TreeChop on this server.");
                        return true;
                    }
                    case "toggle" -> {
                        // Unlike the command itself and its completion, this topic needs both
                        // toggle permissions.
                        if (!(sender.hasPermission("G031.Command.TreeChop.toggle") && sender.hasPermission("G031.Command.TreeChop.self_toggle"))) {
                            break;
                        }
                        sender.sendMessage(plugin.getPre() + " §aTreeChop command for a player to toggle TreeChop for players.");
                        return true;
                    }
                }
                sender.sendMessage(plugin.getPre() + " §4no permission for this command!");
                sender.sendMessage(plugin.getPre1() + " §b/" + label + " help §6<...>");
                return true;
            }
        }
        return false;
    }

    //******************************//
    ////////// TabCompleter ////////
    //****************************//

    public List<String> onTabComplete(@Nonnull CommandSender sender, @Nonnull Command command, @Nonnull String label, @Nonnull String[] args) {
        // list holds every allowed suggestion, and auto keeps the ones that match the word being
        // typed.
        List<String> list = new ArrayList<>();
        List<String> auto = new ArrayList<>();
        // First argument: offer only the subcommands the sender may use, plus pluginInfo and help
        // for everyone. Only long names are suggested, though onCommand also accepts the short
        // aliases.
        if (args.length == 1) {
            if (sender.hasPermission("G031.Command.TreeChop.config")) {
                list.add("config");
                list.add("reloadconfig");
            }
            if (sender.hasPermission("G031.Command.TreeChop.enable")) {
                list.add("enabled");
            }
            if (sender.hasPermission("G031.Command.TreeChop.toggle") || sender.hasPermission("G031.Command.TreeChop.self_toggle")) {
                list.add("toggle");
            }
            list.add("pluginInfo");
            list.add("help");
        } else {
            // Arrow cases do not fall through, so each alias suggests only from its own case.
            switch (args[0].toLowerCase()) {
                case "?", "help", "h" -> {
                    if (args.length == 2) {
                        if (sender.hasPermission("G031.Command.TreeChop.config")) {
                            list.add("config");
                            list.add("configEditor");
                            list.add("reloadConfig");
                            list.add("configReset");
                        }
                        if (sender.hasPermission("G031.Command.TreeChop.enable")) {
                            list.add("enabled");
                        }
                        if (sender.hasPermission("G031.Command.TreeChop.toggle") || sender.hasPermission("G031.Command.TreeChop.self_toggle")) {
                            list.add("toggle");
                        }
                        list.add("pluginInfo");
                    }
                }
                case "reloadconfig", "rc" -> {
                    if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                        break;
                    }
                }
                case "config", "c" -> {
                    if (!(sender.hasPermission("G031.Command.TreeChop.config"))) {
                        break;
                    }
                    // The second argument lists the actions. For set, the third offers the key
                    // names from getEnumNamesSet and the fourth the key's current value, or
                    // "Invalid key" when getValue returns null.
                    if (args.length == 2) {
                        list.add("reset");
                        list.add("set");
                        list.add("reload");
                    } else if (args[1].equalsIgnoreCase("set")) {
                        if (args.length == 3) {
                            list.addAll(conf.getEnumNamesSet());
                        } else if (args.length == 4) {
                            Object o = conf.getValue(args[2]);
                            if (o == null) {
                                list.add("Invalid key");
                            } else {
                                list.add(o.toString());
                            }
                        }
                    }
                }
                case "toggle", "t" -> {
                    if (!sender.hasPermission("G031.Command.TreeChop.toggle") && !sender.hasPermission("G031.Command.TreeChop.self_toggle")) {
                        break;
                    }
                    // The second argument offers on and off.
                    if (args.length == 2) {
                        list.add("on");
                        list.add("off");
                    } else {
                        // let the server suggest player names
                        return null;
                    }
                }
                case "enabled", "e" -> {
                    if (!sender.hasPermission("G031.Command.TreeChop.enable")) {
                        break;
                    }
                    // Suggests only the opposite of the current flag, for example false while
                    // TreeChop is enabled.
                    list.add(negatedText(conf.treeChopEnabled));
                }
            }
        }
        // Keeps suggestions that contain the last typed word anywhere, ignoring case: typing "con"
        // keeps config and reloadconfig. An empty last word matches every entry, and when nothing
        // matches the full list is returned.
        for (String s : list) {
            if (s.toLowerCase().contains((args[args.length - 1].toLowerCase()))) {
                auto.add(s);
            }
        }
        return auto.isEmpty() ? list : auto;
    }

    private String negatedText(boolean value) {
        if (value) {
            return "false";
        }
        return "true";
    }

    /**
     * Coloured Enabled/Disabled label shown by plugininfo.
     */
    private String statusText(boolean value) {
        if (value) {
            return "§aEnabled";
        }
        return "§cDisabled";
    }
}
