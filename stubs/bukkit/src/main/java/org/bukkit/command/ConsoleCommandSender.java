// Stand-in for the Bukkit API (not Bukkit's own code): the console, which may do everything; its messages print as sent.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { Bukkit.getServer().out(message); }

    @Override
    public boolean hasPermission(String node) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean isOp() { return true; }
}
