package me.CYDENEX.TreeChop.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.CYDENEX.TreeChop.platform.Compat;
import me.CYDENEX.TreeChop.platform.Platform;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.standin.StandinServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the core classes, on a world of the stand-in server without plug-ins. */
class CoreRulesTest {

    /**
     * JUnit gives each test a new temporary folder, which start hands to the server.
     */
    @TempDir
    File dir;
    StandinServer server;
    World world;

    @BeforeEach
    void start() {
        // Started with no plug-in jars, so only the classes under test act.
        server = StandinServer.start(dir);
        world = Bukkit.getServer().world("world");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private Block at(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    /** A two-log wide trunk from 64 to 67, a branch at 2 65 0 and a log at 3 64 0 held only by that branch. */
    private Shape tree() {
        // The dirt floor at y 63 spans x -1..4, under every log at y 64 including 3 64 0.
        server.script("fill 0 64 0 1 67 0 oak_log\nsetblock 2 65 0 oak_log\nsetblock 3 64 0 oak_log\nsetblock 0 68 0 oak_leaves\n"
                + "fill -1 63 -1 4 63 1 dirt");
        // Ten logs: eight in the trunk, plus the branch and the lone log; the leaf is passed
        // separately.
        Set<Block> logs = new HashSet<>();
        for (int y = 64; y <= 67; y++) {
            logs.add(at(0, y, 0));
            logs.add(at(1, y, 0));
        }
        logs.add(at(2, 65, 0));
        logs.add(at(3, 64, 0));
        return new Shape(logs, at(0, 68, 0));
    }

    @Test
    void formulaRoundsDownAndRefusesBadFormulas() {
        // 9 * 0.8 = 7.2 is rounded down to 7; with 1, 4, 6 the chop and height variables sum to
        // 10, so they take the last two arguments; ceil(sqrt(3) * 3) = ceil(5.196) = 6.
        assertEquals(7, new FormulaHardness("logs * 0.8").total(9, 1, 5));
        assertEquals(10, new FormulaHardness("chop + height").total(1, 4, 6));
        assertEquals(6, new FormulaHardness("ceil(sqrt(logs) * 3)").total(3, 0, 0));
        // An unfinished expression and an unknown variable both fail while the formula is built.
        assertThrows(RuntimeException.class, () -> new FormulaHardness("logs *"));
        assertThrows(RuntimeException.class, () -> new FormulaHardness("trunks * 2"));
    }

    @Test
    void shapeCutsTheJoinedLayerAndFellsWhatIsAbove() {
        Shape s = tree();
        Set<Block> base = s.slabAt(at(0, 64, 0));
        // 2 64 0 is empty, so the slab holds only the two trunk logs and leaves out 3 64 0.
        assertEquals(Set.of(at(0, 64, 0), at(1, 64, 0)), base);
        Set<Block> fall = s.fallFrom(base, 64);
        // Both base logs, the six trunk logs above them and the branch: nine, everything but 3 64
        // 0.
        assertEquals(9, fall.size());
        assertFalse(fall.contains(at(3, 64, 0)));
        Set<Block> top = s.fallFrom(s.slabAt(at(1, 66, 0)), 66);
        // Cutting at 66 takes that layer and 67 only; the branch at 65 stays.
        assertEquals(Set.of(at(0, 66, 0), at(1, 66, 0), at(0, 67, 0), at(1, 67, 0)), top);
        // Layers 64 to 67 give four.
        assertEquals(4, s.height());
        assertTrue(s.alive());
        server.run("setblock 0 68 0 oak_leaves[persistent=true]");
        // A persistent leaf no longer makes the shape alive.
        assertFalse(s.alive());
        server.script("setblock 0 68 0 oak_leaves\nsetblock 1 67 0 air");
        // With the natural leaf back but one log of the shape gone, it still is not alive.
        assertFalse(s.alive());
    }

    @Test
    void supportDropsOnlyWhatLostTheGround() {
        Shape s = tree();
        Compat compat = new Compat(Platform.SPIGOT);
        server.run("setblock 0 64 0 air");
        // 1 64 0 still stands on the ground and holds the rest, so nothing is detached and the
        // result is null.
        assertNull(Support.detached(s, at(0, 64, 0), compat));
        server.run("setblock 1 64 0 air");
        // 3 64 0 still rests on the ground and holds the branch and the trunk above it.
        assertNull(Support.detached(s, at(1, 64, 0), compat));
        server.run("setblock 2 65 0 air");
        // Without the branch, the six trunk logs at y 65 to 67 have no path down to the ground.
        assertEquals(6, Support.detached(s, at(2, 65, 0), compat).size());
    }

    @Test
    void cacheExpiresAndSweepDropsOldVerdicts() throws InterruptedException {
        ScanCache cache = new ScanCache();
        Block a = at(0, 64, 0), b = at(5, 64, 5);
        // Verdicts live 50 ms here; after 80 ms the lookup no longer reports one.
        cache.putNoTree(Set.of(a), world, 50);
        assertTrue(cache.isNoTree(a, 50));
        Thread.sleep(80);
        assertFalse(cache.isNoTree(a, 50));
        cache.putNoTree(Set.of(b), world, 50);
        cache.sweep();
        // Sweep removed a's expired verdict outright, as even a 10 s window no longer finds it,
        // while b, put just now, survives.
        assertFalse(cache.isNoTree(a, 10_000));
        assertTrue(cache.isNoTree(b, 10_000));
        cache.clear();
        assertFalse(cache.isNoTree(b, 10_000));
        // A lifetime of 0 leaves nothing to find, even at once.
        cache.putNoTree(Set.of(a), world, 0);
        assertFalse(cache.isNoTree(a, 0));
    }

    @Test
    void registrySweepsIdleSessionsAndCountsFalls() throws InterruptedException {
        TreeRegistry r = new TreeRegistry();
        UUID old = UUID.randomUUID(), fresh = UUID.randomUUID();
        r.put(old, new ChopSession(tree(), 1));
        Thread.sleep(30);
        r.put(fresh, new ChopSession(tree(), 2));
        // Drops sessions idle longer than 20 ms: old has waited at least 30 ms, fresh almost none.
        r.sweep(20);
        assertNull(r.get(old));
        assertTrue(r.get(fresh) != null);
        // Falls are counted per player, even for one without a session: two begins need two ends
        // before isFalling turns false.
        r.beginFall(old);
        r.beginFall(old);
        r.endFall(old);
        assertTrue(r.isFalling(old));
        r.endFall(old);
        assertFalse(r.isFalling(old));
    }
}
