/*
 * Tests start, config upgrade, commands, language files and shutdown end to end. Each test boots a
 * Stand in a temporary folder and drives it with a script, where each line is a console command or
 * a "Name: " player action. It then checks the text that run returns, and the plugin files that
 * read returns, with has and hasNot. A Stand is closed by try-with-resources, so each test gets a
 * fresh server and config.
 */
package me.CYDENEX.TreeChop;

import static me.CYDENEX.TreeChop.Stand.has;
import static me.CYDENEX.TreeChop.Stand.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.intern.Log;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, upgrade, commands, language, sweep and stop. */
class CommandTest {

    /**
     * This is an 11x11 dirt floor at y 63, a 3x3x2 oak crown at 66 and 67, and a three-log trunk
     * from 0 64 0 to 0 66 0. The log fill comes last so that it overwrites the leaf at 0 66 0.
     */
    static final String TREE = "fill -5 63 -5 5 63 5 dirt\nfill -1 66 -1 1 67 1 oak_leaves\nfill 0 64 0 0 66 0 oak_log\n";

    @Test
    void start(@TempDir File dir) throws IOException {
        try (Stand s = new Stand(dir)) {
            // The first start must create the config, announce the platform and register bStats.
            has(String.join("\n", s.server.output()), "Config.yml created", "platform §aSPIGOT§r, was successfully enabled!*");
            has(s.read("Config.yml"), "ConfigVersion: 6", "# Indicates whether the plugin is active", "hardnessFormula: logs * 99");
            has(s.read("lang/en.yml"), "progress: '&2{made}/{total} broken'");
            assertTrue(new File(dir, "plugins/bStats/config.yml").exists());
            // Stopping at tick 1199 keeps the world one tick short of the 1200-tick sweep, so
            // chopping still reads as enabled here.
            has(s.run("/treechop plugininfo\n" + Stand.UNLOCK + "tick 1199\n/tc enabled"), "§3Author: §aPluginAuthor", "enabled §ctrue");
            // The sweep checks the identity again and turns chopping off.
            has(s.run("tick 1\n/tc enabled"), "enabled §cfalse");
        }
    }

    @Test
    void upgrade(@TempDir File dir) throws IOException {
        // This is a version 5 config written before the server starts, so the plugin migrates it
        // while enabling.
        String v5 = "TreeChopEnabled: true\nOnChop:\n  generateEffects: false\n  percentageChop: 50\nOnFall:\n  breakLogsMode: 2\n"
                + "Other:\n  treeHarvestMode: 3\n  othersView_damagedLogs: false\n  damagedLogsRadius: 10\nConfigVersion: 5\n";
        File conf = new File(dir, "plugins/TreeChop/Config.yml");
        conf.getParentFile().mkdirs();
        Files.writeString(conf.toPath(), v5);
        try (Stand s = new Stand(dir)) {
            // breakLogsMode 2 is gone in v6, so the migration reports it and falls back to 1. The
            // renamed keys keep their values: treeHarvestMode becomes treeCollecting_Mode, and
            // damagedLogsRadius becomes radius.
            has(String.join("\n", s.server.output()), "'OnFall.breakLogsMode = 2' has been removed", "migrated from v5 to v6");
            has(s.read("Config.yml"), "ConfigVersion: 6", "treeCollecting_Mode: 3", "othersView: false", "radius: 10",
                    "breakLogsMode: 1", "generateEffects: false");
            // At start the identity check overwrites the formula, so the migrated one is read by a Conf of its own.
            Files.writeString(conf.toPath(), v5);
            Conf c = new Conf(conf.getParentFile(), new Log(Bukkit.getServer().getConsoleSender(), "T"));
            c.load();
            // percentageChop 50 turns into the factor 0.5 on logs.
            assertEquals("logs * 0.5", c.hardnessFormula());
            // An unknown version must make the reload fail with a message and leave the file
            // alone.
            Files.writeString(conf.toPath(), "ConfigVersion: 9\n");
            has(s.run("/tc config reload"), "Unknown ConfigVersion '9'");
        }
    }

    @Test
    void toggles(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // Bo has no op, so he may only switch himself. "toggle off Al" is refused, the bare
            // console "toggle on" prints the usage line, and Zed does not exist. After the
            // sneaking right-click and a rejoin, Al is still off, so breaking 0 64 0 drops only
            // that log.
            String out = s.run(Stand.UNLOCK + TREE + "join Al op\njoin Bo\ngive Al iron_axe\nBo: /tc toggle\nBo: /tc toggle on\n"
                    + "Bo: /tc toggle off Al\n/tc toggle on\n/tc toggle on Zed\nAl: /tc toggle off Bo\n"
                    + "sneak Al true\nrightclick Al\nsneak Al false\nquit Al\njoin Al\ngive Al iron_axe\nbreak Al 0 64 0");
            has(out, "[Bo] §6TreeChop§b>>§r §2TreeChop toggled §cfalse§2 for §6Bo", "[Bo] §6TreeChop§b>>§r §2TreeChop toggled §ctrue",
                    "[Bo] §6TreeChop§b>>§r §4no permission", "§b/tc toggle §6on/off [Player]", "§4Zed§c invalid player!",
                    "[Al] §6TreeChop§b>>§r §2TreeChop toggled §cfalse§2 for §6Bo", "[Al] §6TreeChop§b>>§r §2TreeChop toggled §cfalse§2 for §6Al",
                    // Still off after quit and join: the log breaks alone.
                    "drop OAK_LOG x1 at 0.5 64.5 0.5");
            // When chopping is off, no progress shows on the action bar.
            hasNot(out, "action bar");
        }
    }

    @Test
    void enabled(@TempDir File dir) throws IOException {
        try (Stand s = new Stand(dir)) {
            // "/tc e TRUE" shows that the alias and uppercase are both accepted. "on" is rejected,
            // because only true or false count.
            String out = s.run("join Bo\n/tc enabled\n/tc e TRUE\n/tc enabled\n/tc enabled on\nBo: /tc enabled");
            has(out, "enabled §cfalse", "setted to §ctrue", "enabled §ctrue", "§cIt must be true or false!", "[Bo] §6TreeChop§b>>§r §4no permission");
            has(s.read("Config.yml"), "TreeChopEnabled: true");
        }
    }

    @Test
    void config(@TempDir File dir) throws IOException {
        try (Stand s = new Stand(dir)) {
            s.run(Stand.UNLOCK + TREE + "setblock 0 66 0 birch_log\njoin Al op\ngive Al iron_axe");
            File f = s.file("Config.yml");
            // The edit makes maxBlocks unreadable, so the reload must name that key while still
            // taking the other two changes.
            Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("maxBlocks: 2048", "maxBlocks: lots")
                    .replace("hardnessFormula: logs * 0.8", "hardnessFormula: logs * 3").replace("treeCollecting_Mode: 1", "treeCollecting_Mode: 3"));
            // The total 9 is 3 logs times 3, so the birch log on top still counts in the tree. The
            // reload message goes both to the op Al and to the console.
            has(s.run("/tc reloadconfig\nbreak Al 0 64 0"), "§aReloading config...", "§cSome values are misspelled", "§ckeys: Collecting.maxBlocks",
                    "[Al] §6TreeChop§b>>§r §aConfig reloaded by §cCONSOLE", "§e[§rTreeChop§e]§r §aConfig reloaded by §cCONSOLE", "§21/9 broken");
            // Each set is checked on its own. These are, in turn, a wrong type, an unknown key, a
            // value out of range, and a formula with an unknown variable, which FormulaHardness
            // rejects on its trial run. Only the last set is valid.
            has(s.run("/tc config set maxBlocks abc\n/tc config set noSuchKey 3\n/tc config set breakLogsMode 7\n"
                    + "/tc config set hardnessFormula trunks * 2\n/tc config set durabilityPerLog 5"),
                    "Value in conflict with this key: Collecting.maxBlocks", "§cInvalid key", "§cValue out of scope!",
                    "Invalid hardness formula 'trunks * 2'", "§2set §adurabilityPerLog §2to: §a5");
            // The rejected value 7 left breakLogsMode at 1.
            has(s.read("Config.yml"), "breakLogsMode: 1", "durabilityPerLog: 5");
            has(s.run("Al: /tc config reload\n/tc config reset confirm"), "[Al] §6TreeChop§b>>§r §aConfig reloaded by §cAl", "resetted to default values!");
            // After the reset, durabilityPerLog is back at its default of -1.
            has(s.read("Config.yml"), "durabilityPerLog: -1");
        }
    }

    @Test
    void helpInfoTab(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            String out = s.run("join Bo\n/tc help config\n/tc help plugininfo\nBo: /tc help toggle\nBo: /tc help config\n"
                    + "Bo: /tc config\nBo: /tc rc\nBo: /tc plugininfo\ntab /tc \ntab Bo: /tc \ntab /tc config set maxB\n"
                    + "tab /tc config set maxBlocks \ntab /tc toggle on \ntab /tc enabled ");
            has(out, "§aCommand to edit config.", "§aCommand for plugin information.", "[Bo] §6TreeChop§b>>§r §aTreeChop command for a player",
                    "[Bo] §6TreeChop§b>>§r §4no permission for this command!\n[Bo] §6TreeChop§b>§f>§r §b/tc help §6<...>",
                    "[Bo] §6TreeChop§b>§f>§r §2TreeChop-Status: §cDisabled", "tab [config, reloadconfig, enabled, toggle, pluginInfo, help]",
                    "tab [toggle, pluginInfo, help]", "tab [maxBlocks]", "tab [2048]", "tab [Bo]", "tab [true]");
            // Splitting with limit -1 keeps empty trailing pieces, so the number of pieces minus
            // one counts the matches. Bo is refused exactly three times, for "help config",
            // "config" and "rc".
            assertEquals(3, out.split("Bo] §6TreeChop§b>>§r §4no permission", -1).length - 1);
        }
    }

    @Test
    void language(@TempDir File dir) throws IOException {
        try (Stand s = new Stand(dir)) {
            // The Italian file replaces every message, including the one the player Al receives.
            has(s.run("join Al\n/tc config set language it\n/tc enabled\nAl: /tc toggle"),
                    "§2impostato §alanguage §2a: §ait", "Il plugin TreeChop è attivo: §cfalse", "[Al] §6TreeChop§b>>§r §2TreeChop impostato a §cfalse");
            // A missing language file falls back to English and keeps working.
            has(s.run("/tc config set language xx\n/tc enabled"), "lang/xx.yml not found: using 'en'.", "enabled §cfalse");
            File en = s.file("lang/en.yml");
            // The (?m) flag makes ^ match at each line start, so only the mustBeBool line is
            // removed.
            Files.writeString(en.toPath(), Files.readString(en.toPath()).replaceAll("(?m)^mustBeBool.*\n", ""));
            // Switching back to en refills the missing key from the default file.
            has(s.run("/tc config set language en\n/tc enabled maybe"), "lang/en.yml updated with missing keys.", "It must be true or false!");
            has(s.read("lang/en.yml"), "mustBeBool:");
        }
    }

    @Test
    void sweepAndStop(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // treeCuttingMode 2 means a held dig, which slows Al's mining speed with an attribute
            // modifier.
            s.run(Stand.UNLOCK + TREE + "/tc config set treeCuttingMode 2\njoin Al\ntp Al 2 64 2\ngive Al iron_axe\ndig Al 0 64 0");
            // The value -0.5 halves the dig speed, which matches a total of 2 hits: 3 logs under
            // logs * 0.8 give 2.4, rounded down to 2.
            has(s.run("tick 1200\ninfo Al\n/tc enabled"), "modifiers [treechop MULTIPLY_SCALAR_1 -0.5]", "enabled §cfalse");
            s.server.stop();
            // Stopping the server must remove the modifier from Al.
            has(s.run("info Al"), "modifiers []");
        }
    }
}
