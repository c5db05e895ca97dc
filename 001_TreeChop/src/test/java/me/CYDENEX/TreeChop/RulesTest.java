/*
 * Tests of the rules that chopping and commands rest on: config migration, a renamed copy of the
 * plug-in, fall order and stopping, axe changes, harvest-mode refusal and permission settings.
 * Each test starts a fresh server in its own temporary folder and checks the colour-stripped
 * console output, the Config.yml file or the blocks printed by look.
 */
package me.CYDENEX.TreeChop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Rules and branches of the plug-in that its chopping and commands rest on. */
class RulesTest extends StandinTest {
	
	/**
	 * In each row, '|' stands for a line break. The part before ';' is the old config file, and
	 * the part after it lists fragments to find in the console output plus the migrated file.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
		"OnChop:|  percentageChop: 50|;percentageChop: 50|soundVolume: 1.0",
		"ConfigVersion: 1|OnChop:|  particles: false|Onfall:|  breakLogsMode: 2|;generateEffects: false|breakLogsMode: 2|particlesQuantity: 40",
		"ConfigVersion: 3|OnChop:|  chopAllLogs: true|;chopAllLogs: true|treeHarvestMode: 1|damagedLogsRadius: 32",
		"ConfigVersion: 9|OnChop:|  percentageChop: 70|;percentageChop: 70|does not correspond to an existing version",
		"WhoCanChop:|  permissions: \"\"|;was successfully enabled!|- g031.treechop.chop"})
	void oldConfigs_migratedToVersion5(String file, String expected) {
		// Old rows are renamed: version 1 turns particles into generateEffects and Onfall into
		// OnFall. Keys added later get their defaults, and an unknown version 9 is reported but
		// its values kept.
		write("plugins/TreeChop/Config.yml", file.replace('|', '\n'));
		start();
		String all = clean(s.output()) + read(conf());
		for (String e : expected.split("\\|")) assertTrue(all.contains(e), e + "\n" + all);
		// Every row ends at version 5, with neither old name left.
		assertTrue(all.contains("ConfigVersion: 5") && !all.contains("Onfall") && !all.contains("particles:"));}
	
	@Test
	void foreignNameAndAuthor_startMarkedAndChoppingOff() throws IOException {
		Path alt = new File(dir, "alt").toPath();
		// The whole build output is copied so that its plugin.yml can be edited without touching
		// target/classes.
		try (var files = Files.walk(Path.of("target/classes"))) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p)) {
					Path to = alt.resolve(Path.of("target/classes").relativize(p));
					Files.createDirectories(to.getParent());
					Files.copy(p, to);}}
		Path yml = alt.resolve("plugin.yml");
		Files.writeString(yml, Files.readString(yml).replace("name: TreeChop", "name: Other").replace("[PluginAuthor]", "[Someone]"));
		start(alt.toFile());
		assertTrue(clean(s.output()).contains("[Other] was successfully enabled!*"));
		String c = read(new File(dir, "plugins/Other/Config.yml"));
		// A renamed plug-in writes its config under its new name, with chopping disabled and an
		// out-of-range percentageChop of 122.
		assertTrue(c.contains("TreeChopEnabled: false") && c.contains("percentageChop: 122"));}
	
	@Test
	void fall_downwardAllAtOnceWithLogsBelowHit() {
		start();
		// Mode 2 breaks top-down, 0 per tick breaks everything in one go, chopAllLogs includes the
		// logs below the hit at y 66, and a share of 0 fells on the first hit.
		String out = run("/tc config set breakLogsMode 2\n/tc config set breakLogsPerTick 0\n/tc config set chopAllLogs true\n/tc config set percentageChop 0\n"
			+ TREE + "join Al\ngive Al iron_axe\nbreak Al 0 66 0\nlook 0 64 0 0 68 0");
		// The drops must come from y 68 down to y 64, in that order, and no log must be left.
		assertTrue(out.contains("drop OAK_LOG x1 at 0.5 68.5 0.5\ndrop OAK_LOG x1 at 0.5 67.5 0.5\ndrop OAK_LOG x1 at 0.5 66.5 0.5\n"
			+ "drop OAK_LOG x1 at 0.5 65.5 0.5\ndrop OAK_LOG x1 at 0.5 64.5 0.5\n") && out.endsWith("\nnothing"), out);}
	
	@Test
	void fall_stopsToSaveOrForBrokenAxe() {
		start();
		run("/tc config set breakLogsPerTick 0\n/tc config set percentageChop 0\n/tc config set saveToolDurability 10\njoin Al");
		// 13 left, 10 kept: three logs
		String out = run(TREE + "give Al wooden_axe 46\nbreak Al 0 64 0\nlook 0 64 0 0 68 0\ninfo Al");
		// A wooden axe has 59 durability. At damage 49 the check gives 59 - 49 - 1 = 9 < 10, so
		// the fall stops after three logs with y 67 and 68 standing.
		assertTrue(out.contains("\n0 67 0 minecraft:oak_log\n0 68 0 minecraft:oak_log\ninfo") && out.contains("WOODEN_AXE x1 damage 49"), out);
		// 2 left: the axe breaks on the second log and the fall stops
		out = run("/tc config set saveToolDurability 0\n" + TREE + "give Al wooden_axe 57\nbreak Al 0 64 0\nlook 0 64 0 0 68 0\ninfo Al");
		// At damage 58 the check gives 59 - 58 - 1 = 0, which is not below 0, so the next break
		// uses the last point and the hand turns to AIR.
		assertTrue(out.contains("\n0 66 0 minecraft:oak_log\n0 67 0") && out.contains("hand AIR"), out);
		out = run("/tc config set axeBreakStopFall false\n" + TREE + "give Al wooden_axe 57\nbreak Al 0 64 0\nlook 0 64 0 0 68 0");
		// Without the stop, the fall goes on bare-handed: AIR has no durability, so the check is
		// skipped and every log breaks.
		assertTrue(out.endsWith("\nnothing"), out);}
	
	@Test
	void anotherAxe_restartsCountUnlessMultipleAxes_quitDropsTree() {
		start();
		String out = run(TREE + "join Al\ngive Al iron_axe\nbreak Al 0 64 0\nbreak Al 0 64 0\ngive Al stone_axe\nbreak Al 0 64 0\n"
			+ "/tc config set useMultipleAxes true\ngive Al iron_axe\nbreak Al 0 64 0\nquit Al\njoin Al\nbreak Al 0 64 0");
		// "[Al action bar] " is 16 characters long, so character 16 is the hit count. Switching to
		// a stone axe restarts the count at 1. With multiple axes allowed, the iron axe goes on to
		// 2. Quitting drops the tree, so the count restarts at 1.
		assertEquals("1 2 1 2 1", String.join(" ", out.lines().filter(l -> l.startsWith("[Al action bar]")).map(l -> l.substring(16, 17)).toList()));}
	
	@Test
	void refusedHarvestMode_keepsTheOldGrouping() {
		start();
		String out = run("/tc config set percentageChop 100\nsetblock 0 64 0 oak_log\nsetblock 0 65 0 oak_log\nsetblock 0 66 0 oak_wood\n"
			+ "setblock 1 65 0 oak_leaves\njoin Al op\ngive Al iron_axe\nAl: /tc config set treeHarvestMode 7\nbreak Al 0 64 0");
		// The refused mode 7 keeps mode 1: two oak logs plus the oak wood give three logs, so a
		// share of 100 shows 1/3.
		assertTrue(out.contains("[Al] TreeChop>> Value out of scope!") && out.contains("[Al action bar] 1/3 broken"), out);
		assertTrue(read(conf()).contains("treeHarvestMode: 1"));}
	
	@Test
	void permissionOff_anyoneChops_othersViewOff_onlyChopperSeesCracks() {
		start();
		String out = run("/tc config set permission false\n/tc config set othersView_damagedLogs false\n" + TREE
			+ "join Al\njoin Bo\nperm Al g031.treechop.chop false\ngive Al iron_axe\nbreak Al 0 64 0");
		// With the permission setting off, Al chops without the chop permission. With othersView
		// off, only the chopper sees cracks, at 1/4 = 0.25.
		assertTrue(out.contains("[Al action bar] 1/4 broken") && out.contains("[Al cracks] 0 64 0 0.25") && !out.contains("[Bo cracks]"), out);}
}
