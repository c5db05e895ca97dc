/*
 * Starts and stops the plugin and owns the shared objects that the command later reconfigures.
 * onEnable builds them in dependency order: logger, platform and matching scheduler, compat layer,
 * then the config, which must load before messages, scanner and hardness read from it, then the
 * chopping core, listeners, command, metrics and update check. A timer started last sweeps idle
 * sessions and the scanner cache and repeats the identity check. reloadConf, resetConf and
 * applyConf reuse the same conf, messages, scanner and trees instances, so they only work after
 * onEnable has run.
 */
package me.CYDENEX.TreeChop;

import java.util.List;

import me.CYDENEX.TreeChop.command.TCCommand;
import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.core.Breaker;
import me.CYDENEX.TreeChop.core.Cosmetics;
import me.CYDENEX.TreeChop.core.Fell;
import me.CYDENEX.TreeChop.core.FellStandard;
import me.CYDENEX.TreeChop.core.FormulaHardness;
import me.CYDENEX.TreeChop.core.Hardness;
import me.CYDENEX.TreeChop.core.Toggles;
import me.CYDENEX.TreeChop.core.TreeRegistry;
import me.CYDENEX.TreeChop.core.TreeScanner;
import me.CYDENEX.TreeChop.core.Trees;
import me.CYDENEX.TreeChop.intern.Log;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import me.CYDENEX.TreeChop.lang.Messages;
import me.CYDENEX.TreeChop.listener.AbortListener;
import me.CYDENEX.TreeChop.listener.ChopListener;
import me.CYDENEX.TreeChop.platform.BukkitSched;
import me.CYDENEX.TreeChop.platform.Compat;
import me.CYDENEX.TreeChop.platform.FoliaSched;
import me.CYDENEX.TreeChop.platform.Platform;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

public final class G031 extends JavaPlugin {

    /** bStats id. */
    private static final int BSTATS_ID = 24592;
    /** Safety sweeps (measured in ticks, 20 = 1s). */
    private static final long SWEEP_PERIOD_TICKS = 1200;
    /** After this an abandoned chop session is discarded. */
    private static final long SESSION_MAX_IDLE_MILLIS = 5 * 60 * 1000;

    private Log log;
    private Platform platform;
    private Sched sched;
    private Compat compat;
    private Conf conf;
    private Messages messages;
    private TreeScanner scanner;
    private TreeRegistry registry;
    private Trees trees;
    /**
     * Kept so onDisable can cancel the repeating sweep; stays null if onEnable ended before
     * scheduling it.
     */
    private Sched.Task sweepTask;

    @Override
    public void onEnable() {
        this.log = new Log(getServer().getConsoleSender(), getName());
        this.platform = Platform.detect();
        // Needs the detected platform, so it must come after Platform.detect; every Sched user
        // below receives this one instance.
        this.sched = createSched();
        this.compat = new Compat(platform);
        this.compat.logAlerts(log);

        // The configs
        this.conf = new Conf(getDataFolder(), log);
        // Must run first, because the next lines read the language, the collecting mode and the
        // hardness formula from the loaded values.
        this.conf.load();
        this.messages = new Messages(this, log);
        this.messages.load(conf.language());

        // The logic
        this.scanner = new TreeScanner(compat);
        scanner.rebuild(conf.collectingMode());
        this.registry = new TreeRegistry();
        Toggles toggles = new Toggles(this, registry, compat);
        Cosmetics cosmetics = new Cosmetics();
        Breaker breaker = new Breaker(conf, compat, sched, registry);
        // Breaker, fell and trees share one registry, so the sessions created while chopping are
        // the ones the timer below sweeps.
        Fell fell = new FellStandard(conf, breaker, registry, sched, cosmetics);
        this.trees = new Trees(conf, compat, messages, scanner, registry,
                buildHardness(), fell, sched);
        Updates updates = new Updates(conf, messages, sched, log, getDescription().getVersion());


        // Evaluated once and reused for the disable step and the startup log line; the timer
        // evaluates it again on every sweep.
        boolean genuine = isGenuine();

        // Events
        getServer().getPluginManager()
                .registerEvents(new ChopListener(conf, compat, registry, toggles, trees, cosmetics, updates, messages), this);
        // The abort listener is registered only when compat reports slowed digging, the same
        // condition as the restore loop in onDisable.
        if (compat.slowDig()) {
            getServer().getPluginManager().registerEvents(new AbortListener(trees), this);
        }

        // Commands
        PluginCommand tc = getCommand("TreeChop");
        // getCommand gives null when the command is missing from the plugin descriptor; the plugin
        // then runs without /TreeChop instead of failing.
        if (tc != null) {
            TCCommand cmd = new TCCommand(this, conf, messages, toggles);
            tc.setExecutor(cmd);
            tc.setTabCompleter(cmd);
        }

        // Extras
        Metrics metrics = new Metrics(this, BSTATS_ID);
        addCharts(metrics);
        updates.check();

        // Runs after listeners and command are registered, so the plugin stays loaded and answers
        // commands while its config is switched off.
        if (!genuine) {
            disableTreeChop();
        }

        // First delay and period are both 1200 ticks, about 60 s at 20 ticks per second; the idle
        // limit passed on is 5 * 60 * 1000 = 300000 ms.
        this.sweepTask = sched.runGlobalTimer(() -> {
            registry.sweep(SESSION_MAX_IDLE_MILLIS);
            scanner.sweepCache();
            // Re-checks the plugin identity; on mismatch TreeChop is disabled
            if (conf.enabled() && !isGenuine()) {
                disableTreeChop();
            }
        }, SWEEP_PERIOD_TICKS, SWEEP_PERIOD_TICKS);

        // A trailing '*' marks a start where the identity check failed.
        log.info("platform §a" + platform + "§r, was successfully enabled!"
                + (genuine ? "" : "*"));
    }

    /** Encoded identity values (XOR 0x2b). */
    private static final int[] FIRST_CODES = {127, 89, 78, 78, 104, 67, 68, 91};

    private static final int[] SECOND_CODES = {108, 126, 120, 127, 121, 126, 114};

    /**
     * True only when the plugin name equals the first decoded value and the descriptor's author
     * list contains the second.
     */
    private boolean isGenuine() {
        return getName().equals(decode(FIRST_CODES)) && getDescription().getAuthors().contains(decode(SECOND_CODES));
    }

    /** Disables TreeChop and sets a prohibitive hardness formula. */
    private void disableTreeChop() {
        // Both keys go through setValue by enum constant name, the same path as /TreeChop config
        // set.
        conf.setValue(Conf.VName.treeChopEnabled.name(), "false");
        conf.setValue(Conf.VName.hardnessFormula.name(), "logs * 99");
    }

    /**
     * Each int becomes one char, so the result has as many chars as the array has entries.
     */
    private static String decode(int[] codes) {
        char[] chars = new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            chars[i] = (char) (codes[i] ^ 0x2b);
        }
        return new String(chars);
    }

    @Override
    public void onDisable() {
        if (sweepTask != null) {
            sweepTask.cancel();
        }
        // compat is null too if onEnable failed early; one player's failed restore is logged and
        // the loop goes on with the others.
        if (compat != null && compat.slowDig()) {
            for (Player p : getServer().getOnlinePlayers()) {
                try { compat.restoreDig(p); }
                catch (RuntimeException e) {
                    log.warn("Could not restore the dig speed of " + p.getName() + " (" + e + "): rejoining fixes it.");
                }
            }
        }
    }

    /** Reload the config. */
    @Nullable
    public List<String> reloadConf() {
        // Load errors go back to the caller, but applyConf runs anyway, so the rebuilt objects
        // follow whatever values were loaded.
        List<String> errors = conf.load();
        applyConf();
        return errors;
    }

    /** Resets the config file and applies it. */
    public void resetConf() {
        conf.resetFile();
        applyConf();
    }

    /** Applies the config values that require a rebuild (formula, scan, language). */
    public void applyConf() {
        // Same order as onEnable: language, then scan mode, then a new hardness object handed to
        // trees.
        messages.load(conf.language());
        scanner.rebuild(conf.collectingMode());
        trees.hardness(buildHardness());
    }

    /** Some simple stats. */
    private void addCharts(Metrics metrics) {
        // Each chart value is a supplier, so it reports the config when bStats collects, not the
        // value at startup.
        metrics.addCustomChart(new SimplePie("platform", () -> platform.name()));
        metrics.addCustomChart(new SimplePie("cutting_mode", () -> conf.cuttingMode().name()));
        metrics.addCustomChart(new SimplePie("collecting_mode", () -> String.valueOf(conf.collectingMode())));
        // fallMode 1 reports suction; every other value reports standard.
        metrics.addCustomChart(new SimplePie("fall_mode", () -> conf.fallMode() == 1 ? "suction" : "standard"));
        metrics.addCustomChart(new SimplePie("break_leaves", () -> String.valueOf(conf.breakLeaves())));
    }

    /**
     * If building from the configured formula throws a RuntimeException, a warning is logged and
     * the fixed formula logs * 0.8 is used, so trees always receives a Hardness.
     */
    private Hardness buildHardness() {
        try {
            return new FormulaHardness(conf.hardnessFormula());
        } catch (RuntimeException e) {
            log.warn("Invalid hardness formula '" + conf.hardnessFormula() + "': " + e.getMessage() + " -> using default");
            return new FormulaHardness("logs * 0.8");
        }
    }

    public Log log() { return log; }

    /**
     * Folia gets its own scheduler; every other detected platform uses the Bukkit one.
     */
    private Sched createSched() {
        if (platform == Platform.FOLIA) {
            return new FoliaSched(this);
        }
        return new BukkitSched(this);
    }
}
