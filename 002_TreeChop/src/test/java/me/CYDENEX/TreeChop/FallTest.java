/*
 * Tests how a tree is cut and how it falls, each on a fresh Stand. The scripted fills build oak
 * and dark oak trees on a shared grass floor. Player actions such as break, dig, hold and tick
 * drive the plugin. The tests then read the returned output for drops, cracks, sounds, particles,
 * the action bar and the inventory. Later tests set single config keys to isolate one rule of the
 * fall, and they place trees 10 blocks apart so that one server can hold several.
 */
package me.CYDENEX.TreeChop;

import static me.CYDENEX.TreeChop.Stand.has;
import static me.CYDENEX.TreeChop.Stand.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cutting modes, the fall and its extras, Folia; then the rules of the fall. */
class FallTest {

    /**
     * The floor runs from x -5 to 80 so that every tree in these tests, up to x 50, stands on it.
     */
    static final String GROUND = Stand.UNLOCK + "fill -5 63 -5 80 63 5 grass_block\njoin Al op\ngive Al iron_axe\n";
    /** Five oak logs from 2 64 2 up, in their natural crown. */
    static final String OAK = GROUND + "fill 1 67 1 3 69 3 oak_leaves\nfill 2 64 2 2 68 2 oak_log\n";
    /** Sixteen dark oak logs, 2x2 from 64 to 67, crown at 68. */
    static final String DARK = GROUND + "fill 2 64 2 3 67 3 dark_oak_log\nfill 1 68 1 4 68 4 dark_oak_leaves\n";
    /**
     * One hit on the lowest log of the OAK or DARK tree.
     */
    static final String HIT = "break Al 2 64 2\n";

    @Test
    void hitsCrackAndFellLogByLog(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            String out = s.run(OAK + "join Cy\ntp Cy 3 64 3\njoin Bo\ntp Bo 70 64 0\n/tc config set breakLogsPerTick 1\n"
                    + "/tc config set durabilityPerLog 3\n" + HIT + HIT + HIT);
            // Under logs * 0.8, 5 logs give a total of 4, and 3 of 4 hits draw cracks at 0.75. Cy
            // next to the tree sees them, and Bo at x 70 is too far away.
            has(out, "[Al action bar] §23/4 broken", "[Al cracks] 2 64 2 0.75", "[Cy cracks] 2 64 2 0.75",
                    "sound BLOCK_WOOD_BREAK at 2 64 2", "particle BLOCK_CRACK x40 at 2.5 64.5 2.5");
            hasNot(out, "[Bo cracks]", "drop OAK_LOG");
            // The last hit fells: one log a tick from the bottom, the hotbar locked meanwhile.
            out = s.run(HIT + "hold Al 3\nclick Al 2\ntick 2");
            has(out, "[Al action bar] §24/4 broken", "[Al cracks] 2 64 2 0 ", "hold Al 3 cancelled", "click Al 2 cancelled",
                    "drop OAK_LOG x1 at 2.5 64.5 2.5", "drop OAK_LOG x1 at 2.5 65.5 2.5");
            hasNot(out, "2.5 66.5 2.5");
            // The wear is 15 because 5 logs cost 3 durability each.
            has(s.run("tick 3\nhold Al 3\ninfo Al"), "drop OAK_LOG x1 at 2.5 68.5 2.5", "inventory [0: IRON_AXE x1 damage 15]");
            // Shared crack ids follow the block only; a worn axe is warned about.
            out = s.run("/tc config set damagedLogsMode 1\nfill 9 67 1 11 69 3 oak_leaves\nfill 10 64 2 10 68 2 oak_log\n"
                    + "hold Al 0\ngive Al golden_axe 28\nbreak Al 10 64 2");
            // The expected id multiplies each coordinate by its own factor before the XORs,
            // because * binds tighter than ^. Under damagedLogsMode 1, a crack shows 0.25 after 1
            // hit of 4.
            has(out, "[Al cracks] 10 64 2 0.25 " + (10 * 73856093 ^ 64 * 19349663 ^ 2 * 83492791), "Your axe is going to break!");
        }
    }

    @Test
    void fallExtras(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // Twelve hits are needed because 16 logs times 0.8 is 12.8, rounded down to 12.
            String out = s.run(DARK + "/tc config set breakLogsPerTick 0\n/tc config set hungerPerLog 0.5\n/tc config set xpPerLog 0.3\n"
                    + "/tc config set dropToInventory true\n/tc config set respawnSapling true\n/tc config set breakLeaves true\n"
                    + "/tc config set leavesPerTick 0.5\n/tc config set leavesSoundVolume 1\n" + HIT.repeat(12) + "info Al\ntick 2");
            // 16 logs: 8 exhaustion, 4.8 experience rounded down; the drops in the inventory.
            has(out, "1: DARK_OAK_LOG x16], exp 4, exhaustion 8,");
            hasNot(out, "drop DARK_OAK_LOG");
            // At 0.5 leaves a tick, two ticks break exactly one leaf.
            assertEquals(1, out.split("particle BLOCK_CRACK x10", -1).length - 1, out);
            // Forty more ticks clear the whole crown. A sapling is expected at 2 64 2 and at 3 64
            // 3.
            out = s.run("tick 40\nlook 1 64 1 4 68 4\ninfo Al");
            has(out, "sound BLOCK_GRASS_BREAK", "2 64 2 minecraft:dark_oak_sapling", "3 64 3 minecraft:dark_oak_sapling",
                    "2: DARK_OAK_LEAVES x16]");
            hasNot(out, "dark_oak_leaves[");
            // Suction: each log shows as a cosmetic falling block that never lands; a full inventory drops at the feet.
            StringBuilder full = new StringBuilder();
            // Slots 0 to 2 already hold the axe, logs and leaves, so stone in 3 to 35 fills the
            // main inventory.
            for (int slot = 3; slot < 36; slot++) {
                full.append("hold Al ").append(slot).append("\ngive Al stone\n");
            }
            out = s.run(full + "hold Al 0\n/tc config set fallMode 1\nfill 9 67 1 11 69 3 oak_leaves\nfill 10 64 2 10 68 2 oak_log\n"
                    + "/tc config set hardnessFormula 1\nbreak Al 10 64 2\ntick 20\nlook 9 64 1 11 69 3");
            has(out, "spawn FALLING_BLOCK OAK_LOG at 10.5 64 2.5", "spawn FALLING_BLOCK OAK_LOG at 10.5 68 2.5",
                    "10 64 2 minecraft:oak_sapling", "drop OAK_LOG x1 at 0.5 64 0.5");
            hasNot(out, "land ", "minecraft:oak_log");
        }
    }

    @Test
    void physicsDropsWhatHangs(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // Each break is followed by a tick so that the physics check can run. After three of
            // the four logs on layer 65 are gone, 3 65 3 still holds everything above it.
            String out = s.run(DARK + "/tc config set treeCuttingMode 1\n/tc config set breakLogsPerTick 0\nbreak Al 2 65 2\n"
                    + "tick\nbreak Al 3 65 2\ntick\nbreak Al 2 65 3\ntick\nlook 2 66 2 3 67 3");
            has(out, "drop DARK_OAK_LOG x1 at 2.5 65.5 3.5", "3 67 3 minecraft:dark_oak_log");
            hasNot(out, "action bar");
            out = s.run("break Al 3 65 3\ntick\nlook 2 64 2 3 67 3");
            // Removing the last log on layer 65 cuts the upper eight logs off the ground, and all
            // of them drop. Layer 64 keeps standing.
            has(out, "drop DARK_OAK_LOG x1 at 2.5 66.5 2.5", "drop DARK_OAK_LOG x1 at 3.5 67.5 3.5", "3 64 3 minecraft:dark_oak_log");
            hasNot(out, "66 2 minecraft", "67 3 minecraft");
        }
    }

    @Test
    void hardnessSlowsTheDig(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // 16 logs * 0.8: the dig takes 12 logs' time (speed / 12).
            String out = s.run(DARK + "/tc config set treeCuttingMode 2\n/tc config set breakLogsPerTick 0\ndig Al 2 64 2\ninfo Al\ntick 4");
            has(out, "modifiers [treechop MULTIPLY_SCALAR_1 -0.917]", "[Al cracks] 3 64 3 ");
            hasNot(out, "[Al cracks] 2 64 2", "drop");
            // Aborting the dig clears the cracks and restores the speed.
            has(s.run("abort Al 2 64 2\ninfo Al"), "[Al cracks] 2 64 2 0 ", "modifiers [],");
            out = s.run("dig Al 2 64 2\nbreak Al 2 64 2\ninfo Al");
            // A break after the dig fells the tree and removes the modifier.
            has(out, "drop DARK_OAK_LOG x1 at 3.5 67.5 3.5", "modifiers [],");
        }
    }

    @Test
    void foliaChopsThroughItsScheduler(@TempDir File dir) throws Exception {
        // A server of its own whose class path also holds the Folia marker, so the other tests stay Spigot.
        List<URL> urls = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(p).toURI().toURL());
        }
        // These are the Folia stub classes, added only to this loader.
        urls.add(new File("../stubs/folia/target/classes").toURI().toURL());
        // Using the platform loader as parent keeps the test's own server classes out, so Stand
        // and StandinServer load anew from these URLs.
        try (URLClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> c = cl.loadClass("org.bukkit.standin.StandinServer");
            // Reflection is needed because StandinServer here comes from another class loader than
            // the one the test sees.
            Object server = c.getMethod("start", File.class, File[].class).invoke(null, dir, new File[] {new File("target/classes")});
            // Four hits fell the five logs. With one log a tick, five ticks let the top log at 68
            // drop.
            c.getMethod("script", String.class).invoke(server, OAK + "/tc config set breakLogsPerTick 1\n" + HIT.repeat(4) + "tick 5");
            String out = String.valueOf(c.getMethod("output").invoke(server));
            c.getMethod("stop").invoke(server);
            has(out, "platform §aFOLIA§r", "[Al action bar] §24/4 broken", "drop OAK_LOG x1 at 2.5 68.5 2.5");
        }
    }

    @Test
    void leavesBreakInEachOrder(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            s.run(GROUND + "/tc config set hardnessFormula 1\n/tc config set breakLogsPerTick 0\n/tc config set breakLeaves true\n"
                    + "/tc config set leavesPerTick 0");
            // Each mode m from 0 to 5 gets its own trunk at x = 10m.
            for (int m = 0; m <= 5; m++) {
                int x = 10 * m;
                // Steps from the trunk: E, B 1; F, C, H 2; K 3. Squared distance to their log: E, B 1; H 2; K 3; F, C 4.
                String e = leaf(x + 1, 65, 0), b = leaf(x, 67, 0), f = leaf(x + 2, 65, 0), c = leaf(x, 68, 0),
                        h = leaf(x + 1, 67, 0), k = leaf(x + 1, 67, 1);
                String out = s.run("fill " + x + " 64 0 " + x + " 66 0 oak_log\n" + set(e, b, f, c, h, k)
                        + "/tc config set breakLeavesMode " + m + "\nbreak Al " + x + " 64 0");
                // All six leaves must break in every mode. Mode 4 only gets this count, with no
                // check of the order.
                assertEquals(6, out.split("particle BLOCK_CRACK x10", -1).length - 1, out);
                switch (m) {
                    case 0 -> { before(out, e, h, k); before(out, b, c, k); }
                    case 1 -> { before(out, e, b, c); before(out, f, h); }
                    case 2 -> { before(out, c, b, e); before(out, k, f); }
                    case 3 -> { before(out, k, c, b); before(out, f, e); }
                    case 5 -> { before(out, e, h, k, c); before(out, b, h, k, f); }
                    default -> { }
                }
            }
        }
    }

    @Test
    void durabilityPerLogAndSavedDurability(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            s.run(GROUND + "/tc config set hardnessFormula 1\n/tc config set breakLogsPerTick 0");
            // -1: vanilla wear, one a log; 0: no wear at all.
            has(s.run(oak(10) + "break Al 10 64 0\ninfo Al"), "hand IRON_AXE x1 damage 5 ");
            // The same axe is still at damage 5, so durabilityPerLog 0 added no wear.
            has(s.run("/tc config set durabilityPerLog 0\n" + oak(20) + "break Al 20 64 0\ninfo Al"), "hand IRON_AXE x1 damage 5 ");
            // 32 - 27 - 3 saved leaves two logs for the golden axe; chopAllLogs takes the log under the hit too.
            String out = s.run("/tc config set durabilityPerLog -1\n/tc config set saveToolDurability 3\n/tc config set chopAllLogs true\n"
                    + "give Al golden_axe 27\n" + oak(30) + "break Al 30 65 0\ninfo Al");
            // The log at 66 stays in place, and the axe ends at 27 + 2 = 29.
            has(out, "drop OAK_LOG x1 at 30.5 64.5 0.5", "drop OAK_LOG x1 at 30.5 65.5 0.5", "hand GOLDEN_AXE x1 damage 29 ");
            hasNot(out, "at 30.5 66.5 0.5");
            // Without axeBreakStopFall the fall goes on after the axe broke.
            out = s.run("/tc config set axeBreakStopFall false\n/tc config set saveToolDurability 0\ngive Al golden_axe 30\n"
                    + oak(40) + "break Al 40 64 0\ninfo Al");
            // The top log still drops, and the hand is empty because the axe broke.
            has(out, "drop OAK_LOG x1 at 40.5 68.5 0.5", "hand AIR");
        }
    }

    /** Stands for a protected area: it cancels every break at y 66. */
    public static class Guard extends JavaPlugin implements Listener {
        /**
         * Registering itself as the listener is all this plugin does.
         */
        @Override
        public void onEnable() {
            getServer().getPluginManager().registerEvents(this, this);
        }

        /**
         * LOW priority runs before the default priority, so the cancel is set early.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void guard(BlockBreakEvent e) {
            e.setCancelled(e.getBlock().getY() == 66);
        }
    }

    @Test
    void guardedLogStandsUncountedAndTheFallGoesOn(@TempDir File dir) throws IOException {
        // The compiled class is copied into its own folder with a plugin.yml, so the Stand loads
        // it as a second plugin next to TreeChop.
        String c = "me/CYDENEX/TreeChop/FallTest$Guard.class";
        Path to = new File(dir, "guard/" + c).toPath();
        Files.createDirectories(to.getParent());
        Files.copy(Path.of("target/test-classes", c), to);
        Files.writeString(new File(dir, "guard/plugin.yml").toPath(), "name: Guard\nversion: 1\nmain: me.CYDENEX.TreeChop.FallTest$Guard\n");
        try (Stand s = new Stand(dir, new File(dir, "guard"))) {
            // Bottom up: 64, 65 and 67 fall and 66 stands; the axe is charged three logs, and the crown on 67 goes too.
            String out = s.run(GROUND + "fill 2 64 2 2 67 2 oak_log\nfill 1 68 1 3 69 3 oak_leaves\n/tc config set hardnessFormula 1\n"
                    + "/tc config set breakLogsPerTick 0\n/tc config set durabilityPerLog 3\n/tc config set breakLeaves true\n"
                    + "/tc config set leavesPerTick 0\n" + HIT + "look 1 64 1 3 69 3\ninfo Al");
            // The wear is 9 because three logs fell, at 3 durability each.
            has(out, "drop OAK_LOG x1 at 2.5 67.5 2.5", "\n2 66 2 minecraft:oak_log\ninfo", "hand IRON_AXE x1 damage 9 ");
        }
    }

    private static String oak(int x) {
        // This builds a five-log oak trunk at x, 64 to 68, z 0, inside a 3x3x3 crown from 67 to
        // 69.
        return "fill " + (x - 1) + " 67 -1 " + (x + 1) + " 69 1 oak_leaves\nfill " + x + " 64 0 " + x + " 68 0 oak_log\n";
    }

    private static String leaf(int x, int y, int z) {
        // Formats a position as "x y z", the form used by setblock and by before.
        return x + " " + y + " " + z;
    }

    private static String set(String... at) {
        // Each position gets its own setblock line of oak leaves.
        StringBuilder sb = new StringBuilder();
        for (String a : at) {
            sb.append("setblock ").append(a).append(" oak_leaves\n");
        }
        return sb.toString();
    }

    /** The leaves at these places broke in this order. */
    private static void before(String out, String... at) {
        // Starting at -1 makes a missing leaf fail: indexOf gives -1, which is not greater than
        // -1.
        int last = -1;
        for (String a : at) {
            String[] p = a.split(" ");
            // indexOf finds the first crack particle at the leaf's block centre. Each position
            // must appear after the previous one.
            int i = out.indexOf("x10 at " + p[0] + ".5 " + p[1] + ".5 " + p[2] + ".5");
            assertTrue(i > last, () -> a + " out of order in:\n" + out);
            last = i;
        }
    }
}
