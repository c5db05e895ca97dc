/*
 * Starts a separate update-site process per test and checks how the plug-in reacts to what the
 * site reports. A newer release warns the console and op players. An equal release or no site at
 * all must stay silent. The site writes each request it gets to site.log in the test folder, which
 * the tests poll through read and await while ticking the server.
 */
package me.CYDENEX.TreeChop;

import static me.CYDENEX.TreeChop.Stand.has;
import static me.CYDENEX.TreeChop.Stand.hasNot;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The update check against the stand-in update site (site down last: the truststore exists by then). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class UpdateCheckTest {

    /**
     * Console line expected when the site reports 9.1 against the running 4.0.
     */
    static final String WARN = "A new version is available: §a9.1§e (current: 4.0) -> §bhttps://modrinth.com/plugin/treechop-example";
    /**
     * Chat line an op gets on joining; Pat, who is not an op, must not get it.
     */
    static final String OP = "[Op] §6TreeChop§b>>§r §cThe plugin is outdated (online version: 9.1),§a update it now at§b https://modrinth.com/plugin/treechop-example";

    @Test
    void newerRelease(@TempDir File dir) throws Exception {
        Process site = site(dir, "9.1");
        try {
            try (Stand s = new Stand(dir)) {
                // The warning arrives some time after start, so the test keeps ticking until it
                // shows, for up to about 20 s.
                await(() -> s.run("tick 1").contains(WARN));
                String out = s.run("join Op op\njoin Pat");
                has(out, OP);
                hasNot(out, "[Pat] §6TreeChop§b>>§r §cThe plugin");
                // Op notices switch off without a restart: Ann, an op joining afterwards, sees
                // nothing.
                has(s.run("/tc config set updateNotifyOps false"), "updateNotifyOps");
                hasNot(s.run("join Ann op"), "outdated");
            }
            File conf = new File(dir, "plugins/TreeChop/Config.yml");
            // Turns the update check off in the saved config before a second server starts in the
            // same folder.
            Files.writeString(conf.toPath(), Files.readString(conf.toPath()).replace("check: true", "check: false"));
            try (Stand s = new Stand(dir)) {
                // Leaves time for any check to report before the output is inspected.
                Thread.sleep(1500);
                hasNot(s.run("tick 5\njoin Op op") + s.server.output(), "new version", "outdated");
                // Exactly one GET in the site log (split gives two pieces), so only the first
                // server asked.
                assertTrue(read(dir).split("GET ").length == 2, read(dir));
            }
        } finally {
            stop(site);
        }
    }

    @Test
    void sameRelease(@TempDir File dir) throws Exception {
        Process site = site(dir, "4.0");
        try (Stand s = new Stand(dir)) {
            // Waits until the site has answered the request, then gives the plug-in 500 ms to
            // handle the reply.
            await(() -> read(dir).contains("GET api.modrinth.com/v2/project/jC5TcUPE/version -> 200"));
            Thread.sleep(500);
            hasNot(s.run("tick 5\njoin Op op") + s.server.output(), "new version", "outdated");
        } finally {
            stop(site);
        }
    }

    @Test
    void siteDown(@TempDir File dir) throws Exception {
        try (Stand s = new Stand(dir)) {
            Thread.sleep(1500);
            String out = s.run("tick 5\njoin Op op\n" + Stand.UNLOCK);
            // With no site running, the check must fail quietly: no warning and no exception text.
            hasNot(out + s.server.output(), "new version", "outdated", "Exception");
            // The plug-in still comes up enabled and still answers its commands.
            has(out + s.server.output(), "was successfully enabled!*", "setted to §ctrue");
        }
    }

    /** The update site answering with latest, its output in dir/site.log. */
    static Process site(File dir, String latest) throws Exception {
        // Runs the site from its single source file on the current JVM, with stdout and stderr
        // both going into site.log.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "../stubs/update-site/UpdateSite.java", "--latest", latest, "--keystore", "../stubs/update-site/target/update-site.p12")
                .redirectErrorStream(true).redirectOutput(new File(dir, "site.log")).start();
        // Ready once the site logs its start line; a dead process also ends the wait, so the next
        // line fails with the log as message.
        await(() -> read(dir).contains("update site on") || !p.isAlive());
        assertTrue(p.isAlive(), read(dir));
        return p;
    }

    static String read(File dir) {
        try {
            return Files.readString(new File(dir, "site.log").toPath());
        } catch (Exception e) {
            // While await polls, the log may not exist yet, so a read failure counts as empty
            // text.
            return "";
        }
    }

    static void stop(Process p) throws InterruptedException {
        p.destroy();
        // Waits for the process to exit so no site outlives its test.
        p.waitFor();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 polls 100 ms apart, about 20 s in all, before failing.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
