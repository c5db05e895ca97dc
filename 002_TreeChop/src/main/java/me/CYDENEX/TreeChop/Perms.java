package me.CYDENEX.TreeChop;

/**
 * Permission nodes checked by TCCommand. TOGGLE alone does not allow toggling yourself, which
 * needs SELF.
 */
public final class Perms {

    /** Allows to change and reload the config. */
    public static final String CONFIG = "G031.Command.TreeChop.config";

    /** Allows you to enable or disable TreeChop server-wide.  */
    public static final String ENABLE = "G031.Command.TreeChop.enable";

    /** Allows toggling TreeChop for a specific player. */
    public static final String TOGGLE = "G031.Command.TreeChop.toggle";

    /** Allows a player to activate or deactivate their own TreeChop. */
    public static final String SELF = "G031.Command.TreeChop.self_toggle";

    private Perms() { }
}
