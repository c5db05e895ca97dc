// Stand-in for the Bukkit API (not Bukkit's own code): a plug-in's command, run through its executor and completer.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin plugin) {
        super(name, usage, aliases);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; false from it (or no executor) sends the usage lines. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        String name = plugin.getDescription().getFullName();
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + name + " - plugin is disabled.");
            return false;
        }
        try {
            if (executor != null && executor.onCommand(sender, this, label, args)) {
                return true;
            }
            if (!getUsage().isEmpty()) {
                for (String line : getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + name, t);
        }
        return false;
    }

    /** The completer's list; when it gives null, the online player names that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> list = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        if (list != null) {
            return list;
        }
        // An empty args array throws here, where Bukkit's default gives an empty list.
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        // Every online player counts here; Bukkit's default leaves out players that a player
        // sender cannot see.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                names.add(p.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
