package me.CYDENEX.TreeChop;

import static me.CYDENEX.TreeChop.Stand.has;
import static me.CYDENEX.TreeChop.Stand.hasNot;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What counts as a tree and who may chop it. */
class TreeTest {

    /**
     * Replaces UNLOCK's formula with the bare log count, so the number after the slash equals the
     * logs counted; the dirt floor puts ground under every trunk built later.
     */
    static final String START = Stand.UNLOCK + "/tc config set hardnessFormula logs\nfill -60 63 -60 60 63 60 dirt\n";

    @Test
    void whatIsATree(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // One trunk of four materials next to a natural leaf: each collecting mode counts another part of it.
            String out = s.run(START + "join Al\njoin Bo\njoin Cy\njoin Di\ngive Al iron_axe\ngive Bo iron_axe\ngive Cy iron_axe\n"
                    + "give Di iron_axe\nsetblock 10 64 10 oak_log\nsetblock 10 65 10 oak_wood\nsetblock 10 66 10 stripped_oak_log\n"
                    + "setblock 10 67 10 birch_log\nsetblock 11 65 11 oak_leaves\n/tc config set collectingMode 3\nbreak Al 10 64 10\n"
                    + "/tc config set collectingMode 2\nbreak Bo 10 64 10\n/tc config set collectingMode 1\nbreak Cy 10 64 10\n"
                    + "/tc config set collectingMode 0\nbreak Di 10 64 10");
            // Collecting modes 3 down to 0 each count one block less of the same four-block trunk,
            // so the first chop reads 1/4, 1/3, 1/2 and then 1/1.
            has(out, "[Al action bar] §21/4", "[Bo action bar] §21/3", "[Cy action bar] §21/2", "[Di action bar] §21/1");
            // Persistent leaves, no leaves (cached, even once leaves grew), excluded, other world, too many or too wide logs
            // (a leaf at each end of the row).
            out = s.run("fill 20 64 20 20 66 20 oak_log\nfill 19 67 19 21 67 21 oak_leaves[persistent=true]\nbreak Al 20 64 20\n"
                    + "fill 30 64 30 30 66 30 oak_log\nbreak Al 30 64 30\nsetblock 31 66 30 oak_leaves\nbreak Al 30 65 30\n"
                    + "fill 0 64 0 0 66 0 oak_log\nsetblock 1 64 0 oak_leaves\nsetblock 1 67 0 oak_leaves\n"
                    + "/tc config set excludedLogs [OAK_LOG]\nbreak Al 0 66 0\n/tc config set excludedLogs []\n"
                    + "/tc config set enabledWorlds [world_nether]\nbreak Al 0 65 0\n/tc config set enabledWorlds []\n"
                    + "setblock 0 65 0 oak_log\nsetblock 0 66 0 oak_log\n/tc config set maxBlocks 2\nbreak Al 0 64 0\n"
                    + "/tc config set maxBlocks 2048\nfill 50 64 50 55 64 50 oak_log\nsetblock 56 65 50 oak_leaves\n"
                    + "setblock 49 65 50 oak_leaves\n"
                    + "/tc config set maxWidth 2\nbreak Al 50 64 50");
            // Each case breaks as a lone block dropping one log at the block centre; 30 65 30 is
            // broken after its leaf appeared, so the no-tree verdict cached when 30 64 30 broke
            // still covers it.
            has(out, "drop OAK_LOG x1 at 20.5 64.5 20.5", "drop OAK_LOG x1 at 30.5 65.5 30.5", "drop OAK_LOG x1 at 0.5 66.5 0.5",
                    "drop OAK_LOG x1 at 0.5 65.5 0.5", "drop OAK_LOG x1 at 0.5 64.5 0.5", "drop OAK_LOG x1 at 50.5 64.5 50.5");
            // Not one of these breaks may start a chop, which would show as an action bar line.
            hasNot(out, "action bar");
            // noTreeCacheTime 0: the structure is scanned again and is a tree now.
            has(s.run("/tc config set noTreeCacheTime 0\nfill 40 64 40 40 66 40 oak_log\nbreak Bo 40 64 40\n"
                    + "setblock 41 66 40 oak_leaves\nbreak Bo 40 65 40"), "drop OAK_LOG x1 at 40.5 64.5 40.5", "[Bo action bar] §21/2");
        }
    }

    @Test
    void whoMayChop(@TempDir File dir) {
        try (Stand s = new Stand(dir)) {
            // Three logs at 0 64..66 inside leaves covering y 66 and 67; the log fill runs second,
            // so 0 66 0 ends up a log.
            s.run(START + "fill -1 66 -1 1 67 1 oak_leaves\nfill 0 64 0 0 66 0 oak_log\njoin Al\ngive Al iron_axe");
            // Restores the base log before every break, so each refused break drops one log at 0
            // 64 0 and the tree keeps its three logs.
            String log = "setblock 0 64 0 oak_log\nbreak Al 0 64 0\n";
            // Six refusals: plug-in off, dirt in hand, sneaking, player toggle off, chop
            // permission denied, then a permission list the player lacks; the chop permission
            // stays denied from the fifth step on.
            String refused = s.run("/tc enabled false\n" + log + "/tc enabled true\ngive Al dirt\n" + log + "give Al iron_axe\n"
                    + "sneak Al true\n" + log + "sneak Al false\nAl: /tc toggle off\n" + log + "Al: /tc toggle on\n"
                    + "perm Al g031.treechop.chop false\n" + log + "/tc config set permissions [tree.vip]\n" + log);
            // Six refusals must give exactly six lone drops of the base log.
            assertDrops(refused, 6);
            hasNot(refused, "action bar");
            // Granting tree.vip passes while the chop permission is still denied; the first chop
            // of three logs reads 1/3.
            has(s.run("perm Al tree.vip true\n" + log), "[Al action bar] §21/3");
            // With shift blocking and the permission check both off, a sneaking player without
            // tree.vip chops again, and the count goes on from the earlier chop to 2/3.
            has(s.run("perm Al tree.vip false\nsneak Al true\n/tc config set shiftDisableChop false\n/tc config set permission false\n" + log),
                    "[Al action bar] §22/3");
        }
    }

    /**
     * Counts matches: split with limit -1 keeps trailing empty pieces, so text ending in the match
     * still gives one piece more than matches, e.g. two matches give three pieces.
     */
    private static void assertDrops(String out, int n) {
        org.junit.jupiter.api.Assertions.assertEquals(n, out.split("drop OAK_LOG x1 at 0.5 64.5 0.5", -1).length - 1, out);
    }
}
