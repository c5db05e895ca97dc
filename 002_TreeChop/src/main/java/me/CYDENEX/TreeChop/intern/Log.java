package me.CYDENEX.TreeChop.intern;

import org.bukkit.command.ConsoleCommandSender;

/**
 * Plugin-prefixed console output. The plugin name for the prefix is passed in,
 * so this class carries no hardcoded plugin name.
 */
public final class Log
{
    private final ConsoleCommandSender console;
    private final String pre;
    private final String preSub;

    public Log(ConsoleCommandSender console, String name)
    {
        this.console = console;
        // The § codes are legacy chat colors. Both prefixes are built once, here.
        this.pre = "§e[§r" + name + "§e]§r ";
        this.preSub = "§e[§r" + name + "§e]§8>§r ";
    }

    public void info(String msg)
    {
        console.sendMessage(pre + msg);
    }

    public void sub(String msg) // sub-status under an info()
    {
        console.sendMessage(preSub + msg);
    }

    public void warn(String msg)
    {
        // The color code follows the prefix, so only the message text is colored.
        console.sendMessage(pre + "§e" + msg);
    }

    public void severe(String msg)
    {
        console.sendMessage(pre + "§c" + msg);
    }
}
