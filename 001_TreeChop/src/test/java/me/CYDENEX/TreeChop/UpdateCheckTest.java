/*
 * Tests of the startup version check, run against an update site started as a separate Java
 * process that answers with a given version. Each test waits by polling, because the check runs
 * off the server thread. The outdated case expects both a console warning and a note in plugin
 * info. Same or older versions must produce no warning, and an unreachable site must leave startup
 * and chopping untouched.
 */
package me.CYDENEX.TreeChop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The catalog check against the stand-in update site (site down last: the truststore exists by then). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class UpdateCheckTest extends StandinTest {
	
	static final String LINE = "The plugin is outdated (your version: 3.0, online version: 9.1), update it now at https://plugins.example/catalog/3";
	
	@Test
	void outdated() throws Exception {
		Process site = site("9.1");
		try {
			start();
			// Plugin info shows the note only once the async check has finished.
			await(() -> run("/tc plugininfo").contains(LINE));
			assertTrue(clean(s.output()).contains(
				"TreeChop is outdated (your version: 3.0, online version: 9.1), update it at https://plugins.example/catalog/3"));}
		finally {site.destroy();}}
	
	@Test
	void sameOrOlder() throws Exception {
		for (String v : new String[] {"3.0", "2.5"}) {
			Process site = site(v);
			try {
				start();
				// The site's log line shows the request was answered. The short sleep gives the
				// plug-in time to compare the versions.
				await(() -> read(new File(dir, "site.log")).contains("GET plugins.example/catalog/3/version -> 200"));
				Thread.sleep(500);
				String out = run("/tc plugininfo") + clean(s.output());
				assertTrue(out.contains("TreeChop-Status"), out);
				assertFalse(out.contains("outdated"), out);}
			finally {s.stop(); site.destroy(); site.waitFor();}}}
	
	@Test
	void siteDown() throws Exception {
		start();
		// The wait lets the failed connection run its course before the output is checked.
		Thread.sleep(1500);
		String out = run(TREE + "join Bob\ngive Bob iron_axe\nbreak Bob 0 64 0\nBob: /tc plugininfo") + clean(s.output());
		assertTrue(out.contains("was successfully enabled!") && out.contains("[Bob action bar] 1/4 broken"), out);
		// A failed check must stay silent and chopping must still count.
		assertFalse(out.contains("outdated") || out.contains("Exception"), out);}
	
	/** The update site answering with latest, its output in dir/site.log. */
	Process site(String latest) throws Exception {
		File log = new File(dir, "site.log");
		// The launcher runs the site's single source file directly, with paths relative to the
		// test's working folder.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"../stubs/update-site/UpdateSite.java", "--latest", latest, "--keystore", "../stubs/update-site/target/update-site.p12")
			.redirectErrorStream(true).redirectOutput(log).start();
		await(() -> read(log).contains("update site on") || !p.isAlive());
		// A site that died during startup fails the test with its log.
		assertTrue(p.isAlive(), read(log));
		return p;}
	
	static void await(BooleanSupplier done) throws InterruptedException {
		// The poll gives up after 200 tries of 100 ms, about 20 seconds.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) return;
			Thread.sleep(100);}
		fail("timed out");}
}
