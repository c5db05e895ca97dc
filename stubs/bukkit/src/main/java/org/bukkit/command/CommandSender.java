// Stand-in for the Bukkit API (not Bukkit's own code): who runs a command (the console or a player).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();

    boolean isOp();
}
