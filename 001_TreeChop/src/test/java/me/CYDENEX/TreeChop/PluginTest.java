/*
 * End-to-end tests that start the plug-in from its build output on a StandinServer in a fresh
 * temporary folder, drive it with console scripts and check the colour-stripped output, the saved
 * Config.yml and the blocks left in the world. Most tests call start() and then send run() scripts
 * whose lines join players, give items, break blocks, run commands and print blocks with look.
 * Chopping tests build the shared five-log TREE, so the default percentageChop of 80 needs 4 hits,
 * and 100 needs one hit per log. The guard test starts its own server with a second plug-in beside
 * this one.
 */
package me.CYDENEX.TreeChop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandinServer;
import org.junit.jupiter.api.Test;

/** One run of each thing the plug-in does, from its start on the stand-in server. */
class PluginTest extends StandinTest {
	
	@Test
	void start_createsConfigAndRegisters() {
		start();
		// The enable line must be followed by a line break or the end of the output, so a marked
		// line such as "enabled!*" does not match.
		assertTrue(clean(s.output()).matches("(?s).*\\[TreeChop] was successfully enabled!(\n.*|$)"));
		String c = read(conf());
		// Only the last segment of each key is searched for, followed by a colon:
		// "OnChop.percentageChop" becomes "percentageChop:". The constant's name is the failure
		// message.
		for (Conf.VName v : Conf.VName.values()) assertTrue(c.contains(v.getKey().replaceAll(".*\\.", "") + ":"), v.name());
		assertTrue(c.contains("ConfigVersion: 5") && c.contains("# During the fall of the tree."));
		// Starting also creates the metrics config file under plugins.
		assertTrue(new File(dir, "plugins/bStats/config.yml").exists());
		assertTrue(run("/treechop enabled").contains("TreeChop plugin is enabled true"));}
	
	@Test
	void chop_countsHitsThenFellsWithLockedHotbar() {
		start();
		// Bo stands 5 blocks from the trunk and Cy about 140 away. The number after the item is
		// the damage already taken, so the wooden axe starts at 50. The three hits on the same log
		// only count toward the fall.
		String out = run(TREE + "join Al\njoin Bo\ntp Bo 5 64 0\njoin Cy\ntp Cy 100 64 100\ngive Al wooden_axe 50\n"
			+ "break Al 0 64 0\nbreak Al 0 64 0\nbreak Al 0 64 0\nlook 0 64 0 0 68 0");
		// After three of the four needed hits, the action bar shows 3/4. The low durability also
		// triggers the axe warning.
		assertTrue(out.contains("[Al action bar] 3/4 broken") && out.contains("[Al] TreeChop>> Your axe is going to break!"));
		assertTrue(out.contains("sound BLOCK_WOOD_BREAK at 0 64 0") && out.contains("particle BLOCK_CRACK x40 at 0.5 64.5 0.5"));
		// Only players within the cracks radius see the log's damage, as 3/4 = 0.75. Cy is too far
		// away.
		assertTrue(out.contains("[Bo cracks] 0 64 0 0.75") && !out.contains("[Cy cracks]"));
		// While hits are counted, the log stays and nothing drops.
		assertFalse(out.contains("drop"));
		// The fourth hit fells the tree. During the fall, holding or clicking hotbar slots 3 and 4
		// is cancelled, while a click on slot 20 produces no line at all.
		out = run("break Al 0 64 0\nhold Al 3\nclick Al 4\nclick Al 20\ntick\nlook 0 64 0 0 68 0");
		assertTrue(out.contains("hold Al 3 cancelled") && out.contains("click Al 4 cancelled") && !out.contains("click Al 20"));
		// One tick in, the log at y 65 has dropped and y 66 still stands, so the fall spans
		// several ticks.
		assertTrue(out.contains("drop OAK_LOG x1 at 0.5 65.5 0.5") && out.contains("0 66 0 minecraft:oak_log"));
		out = run("tick 2\nlook 0 64 0 0 68 0\nhold Al 3\ninfo Al");
		// Once the trunk is gone, the hotbar is free again. The damage goes from 50 to 55: one
		// point for each of the five broken logs, and none for the counted hits.
		assertTrue(out.contains("nothing") && !out.contains("cancelled") && out.contains("inventory [0: WOODEN_AXE x1 damage 55]"));}
	
	@Test
	void noChop_logBreaksAsUsual() {
		start();
		run(TREE + "join Al\ngive Al iron_axe");
		// Each pair first switches one condition off and then restores it. The conditions are:
		// plug-in disabled, sneaking, player toggle off, a sapling in hand instead of an axe, a
		// missing chop permission, player-placed persistent leaves, and no leaves at all.
		String[][] cases = {{"/tc enabled false", "/tc enabled true"}, {"sneak Al true", "sneak Al false"},
			{"Al: /tc toggle off", "Al: /tc toggle on"}, {"give Al oak_sapling", "give Al iron_axe"},
			{"perm Al g031.treechop.chop false", "perm Al g031.treechop.chop true"},
			{"fill -2 69 -2 2 70 2 oak_leaves[persistent=true]", "fill -2 69 -2 2 70 2 oak_leaves"},
			{"fill -2 69 -2 2 70 2 air", "fill -2 69 -2 2 70 2 oak_leaves"}};
		for (String[] c : cases) {
			// The trunk is refilled after every break, so each case starts from a whole tree.
			String out = run(c[0] + "\nbreak Al 0 64 0\nfill 0 64 0 0 68 0 oak_log\n" + c[1]);
			// In each case the log drops like a plain block and no hit counter appears. The case's
			// first command is the failure message.
			assertTrue(out.contains("drop OAK_LOG x1 at 0.5 64.5 0.5") && !out.contains("action bar"), c[0]);}
		// With every condition restored, the same log is counted again.
		assertTrue(run("break Al 0 64 0").contains("[Al action bar] 1/4 broken"));}
	
	/** Stands for a protected area: it cancels every break at y 64. */
	public static class Guard extends JavaPlugin implements org.bukkit.event.Listener {
		@Override
		public void onEnable() {getServer().getPluginManager().registerEvents(this, this);}
		
		/**
		 * LOW priority lets this listener cancel the break before handlers with higher priority
		 * run.
		 */
		@EventHandler(priority = EventPriority.LOW)
		public void guard(BlockBreakEvent e) {e.setCancelled(e.getBlock().getY() == 64);}}
	
	@Test
	void guardedLog_neitherCountedNorFelled() throws IOException {
		// The compiled Guard class is copied into a folder of its own, with a plugin.yml, so the
		// server loads it as a second plug-in.
		String c = "me/CYDENEX/TreeChop/PluginTest$Guard.class";
		Path to = new File(dir, "guard/" + c).toPath();
		Files.createDirectories(to.getParent());
		Files.copy(Path.of("target/test-classes", c), to);
		write("guard/plugin.yml", "name: Guard\nversion: 1\nmain: me.CYDENEX.TreeChop.PluginTest$Guard\n");
		s = StandinServer.start(dir, new File("target/classes"), new File(dir, "guard"));
		// With percentageChop 0, one counted hit would fell the whole tree.
		String out = run("/tc config set percentageChop 0\n" + TREE + "join Al\ngive Al iron_axe\nbreak Al 0 64 0\nlook 0 68 0");
		// The cancelled break at y 64 must be neither counted nor felled: no drop, no cracks, and
		// the top log still stands.
		assertTrue(!out.contains("drop") && !out.contains("cracks") && out.endsWith("0 68 0 minecraft:oak_log"), out);}
	
	@Test
	void treeHarvestMode_decidesWhichLogsAreOneTree() {
		start();
		run("/tc config set percentageChop 100\njoin Al\ngive Al iron_axe");
		// The columns are 4 apart, so no column touches the next one.
		for (int m = 0; m < 4; m++) {
			int x = m * 4;
			String out = run("setblock " + x + " 64 0 oak_log\nsetblock " + x + " 65 0 oak_log\nsetblock " + x + " 66 0 oak_wood\n"
				+ "setblock " + x + " 67 0 stripped_oak_log\nsetblock " + x + " 68 0 spruce_log\nsetblock " + (x + 1) + " 65 0 oak_leaves\n"
				+ "/tc config set treeHarvestMode " + m + "\nbreak Al " + x + " 64 0");
			// The columns hold oak_log, oak_log, oak_wood, stripped_oak_log and spruce_log. Mode m
			// groups m+2 of them: mode 0 takes the two plain logs, 1 adds the wood, 2 adds the
			// stripped log, and 3 adds the other species. Each new mode applies to the very next
			// break.
			assertTrue(out.contains("[Al action bar] 1/" + (m + 2) + " broken"), out);}}
	
	@Test
	void toggle_selfOthersKeptAcrossJoin() {
		start();
		// Bo is refused toggling Al until he is made op. After that, an unknown name is reported.
		// From the console, toggling without a player and with an invalid state each print a usage
		// line.
		String out = run("join Al\njoin Bo\nAl: /tc toggle\nAl: /tc toggle on\nBo: /tc toggle off Al\nop Bo\n"
			+ "Bo: /tc toggle on Nobody\nBo: /tc toggle off Al\n/tc toggle\n/tc toggle maybe Bo");
		assertTrue(out.contains("[Al] TreeChop>> TreeChop toggled false for Al\n[Al] TreeChop>> TreeChop toggled true for Al\n[Bo] no permission"));
		assertTrue(out.contains("[Bo] TreeChop>> Nobody invalid player!\n[Bo] TreeChop>> TreeChop toggled false for Al"));
		assertTrue(out.contains("TreeChop>> /tc toggle on/off <Player>\nTreeChop>> /tc toggle on/off [Player]"));
		// The off state set by Bo survives a quit and rejoin, so Al's break drops the log as
		// usual.
		out = run("quit Al\njoin Al\n" + TREE + "give Al iron_axe\nbreak Al 0 64 0\nAl: /tc toggle");
		assertTrue(out.contains("drop OAK_LOG") && out.contains("TreeChop toggled true for Al"));}
	
	@Test
	void enabled_showsSavesAndRefuses() {
		start();
		String out = run("/tc enabled\n/tc enabled FALSE\n/tc e\n/tc enabled maybe");
		// FALSE is accepted in any case and echoed back as typed. The short form "e" shows the
		// state, and a non-boolean is refused.
		assertTrue(out.contains("enabled true\nTreeChop>> TreeChop setted to FALSE\nTreeChop>> TreeChop plugin is enabled false\nTreeChop>> It must be true or false!"));
		assertTrue(read(conf()).contains("TreeChopEnabled: false"));}
	
	@Test
	void reloadConfig_reportsAndRestoresMisspelled() {
		start();
		run("join Op op");
		write("plugins/TreeChop/Config.yml", read(conf()).replace("percentageChop: 80", "percentageChop: eighty"));
		String out = run("Op: /tc rc\n/tc config reload");
		// The misspelled value is reported by its full key and restored to its default of 80 in
		// the file. A reload from the console is reported too.
		assertTrue(out.contains("[Op] TreeChop>> Some values are misspelled\n[Op] TreeChop>> keys: OnChop.percentageChop\n[Op] TreeChop>> Config reloaded by Op"));
		assertTrue(out.contains("[Op] TreeChop>> Config reloaded by CONSOLE") && read(conf()).contains("percentageChop: 80"));}
	
	@Test
	void configSet_savesAppliesAndRefuses() {
		start();
		// The values are refused in turn: out of range, not a number, an unknown key, and not a
		// boolean. The pitch and the chop share are accepted.
		String out = run("join Op op\nOp: /tc config set breakLogsMode 7\nOp: /tc config set breakLogsMode abc\nOp: /tc config set nokey 1\n"
			+ "Op: /tc config set shiftDisableChop maybe\nOp: /tc config set soundPitch 1.5\nOp: /tc config set percentageChop 100\n"
			+ TREE + "give Op iron_axe\nbreak Op 0 64 0");
		assertTrue(out.contains("[Op] TreeChop>> Value out of scope!") && out.contains("[Op] TreeChop>> Invalid key"));
		assertTrue(out.contains("[Op] TreeChop>> Value in conflict with this key: OnFall.breakLogsMode"));
		assertTrue(out.contains("Value in conflict with this key: OnChop.shiftDisableChop") && out.contains("set soundPitch to: 1.5"));
		// A percentageChop of 100 on five logs takes effect at once: 1/5.
		assertTrue(out.contains("[Op action bar] 1/5 broken"));
		String c = read(conf());
		// The refused values leave breakLogsMode at 1.
		assertTrue(c.contains("breakLogsMode: 1") && c.contains("soundPitch: 1.5") && c.contains("percentageChop: 100"));}
	
	@Test
	void configReset_onlyWithConfirm() {
		start();
		String out = run("/tc config set percentageChop 50\n/tc config reset");
		// Without the confirm word, the command only prints its usage and the file keeps 50.
		assertTrue(out.contains("/tc config reset Confirm") && read(conf()).contains("percentageChop: 50"));
		assertTrue(run("/tc config reset confirm").contains("Config file resetted to default values!"));
		assertTrue(read(conf()).contains("percentageChop: 80"));}
	
	@Test
	void pluginInfo_showsNameVersionAuthorSiteStatus() {
		start();
		// Plugin info is open to a non-op player and reports the disabled state.
		String out = run("/tc enabled false\njoin Al\nAl: /tc plugininfo");
		assertTrue(out.contains("[Al] TreeChop>> -- TreeChop V3.0 --\n[Al] TreeChop>> Author: PluginAuthor\n"
			+ "[Al] TreeChop>> Website: https://modrinth.com/plugin/treechop-example\n[Al] TreeChop>> TreeChop-Status: Disabled"));}
	
	@Test
	void debugMode_marksTouchedTrees() {
		start();
		// From the console, debugmode is refused as player-only. Al, an op, turns it on and hits a
		// three-log trunk topped by one leaf.
		String out = run("/tc debugmode\njoin Al op\nfill 0 64 0 0 66 0 oak_log\nsetblock 0 67 0 oak_leaves\ngive Al iron_axe\n"
			+ "Al: /tc debugmode\nbreak Al 0 64 0\nlook 0 64 0 0 67 0\nAl: /tc debugmode");
		assertTrue(out.contains("TreeChop>> Player only") && out.contains("[Al] TreeChop>> TreeChop debugMode (true)!"));
		// The touched logs and leaf are replaced by coloured wool. The block at y 64 is not
		// checked here.
		assertTrue(out.contains("0 65 0 minecraft:brown_wool\n0 66 0 minecraft:red_wool\n0 67 0 minecraft:lime_wool"));
		assertTrue(out.endsWith("[Al] TreeChop>> TreeChop debugMode (false)!"));}
	
	@Test
	void help_eachTopicOrRefusal() {
		start();
		String out = run("join Op op\nOp: /tc help config\nOp: /tc help configeditor\nOp: /tc help reloadconfig\nOp: /tc help configreset\n"
			+ "Op: /tc help plugininfo\nOp: /tc help enabled\nOp: /tc help toggle\nOp: /tc help\nOp: /tc help other");
		for (String t : new String[] {"Command to edit config.", "WebPanel W.I.P.", "Use for reloading config file.", "Use to reset config file.",
			"Command for plugin infomation.", "Command to enable or disable", "toggle TreeChop for players.", "/tc help <...>", "no permission for this command!"})
			assertTrue(out.contains(t), t);
		out = run("join Al\nAl: /tc help config\nAl: /tc help plugininfo");
		// A refused topic is followed by the general help line, and then the allowed topic is
		// answered.
		assertTrue(out.contains("[Al] TreeChop>> no permission for this command!\n[Al] TreeChop>> /tc help <...>\n[Al] TreeChop>> Command for plugin"));}
	
	@Test
	void tabComplete_filteredByTextAndPermission() {
		start();
		String out = run("join Al\njoin Op op\ntab Al: /tc \ntab Op: /tc load\ntab Op: /tc zzz\ntab Al: /tc help \ntab Op: /tc config \n"
			+ "tab Op: /tc config set break\ntab Op: /tc config set breakLogsMode \ntab Op: /tc config set nokey \ntab Al: /tc config \n"
			+ "tab Op: /tc toggle \ntab Op: /tc toggle on \ntab Op: /tc enabled ");
		// Suggestions match by contained text, case-insensitive ("load" gives reloadconfig,
		// "break" gives axeBreakStopFall), and unmatched text gives the full list. They are
		// limited by permission. A key's value slot offers its current value, an unknown key gives
		// "Invalid key", and enabled offers false while it is true.
		assertEquals("Al joined the game\nOp joined the game\ntab [toggle, pluginInfo, help]\ntab [reloadconfig]\n"
			+ "tab [config, reloadconfig, enabled, toggle, pluginInfo, help]\ntab [toggle, pluginInfo]\ntab [reset, set, reload]\n"
			+ "tab [breakLogsMode, breakLogsPerTick, axeBreakStopFall]\ntab [1]\ntab [Invalid key]\ntab []\ntab [on, off]\ntab [Al, Op]\ntab [false]", out);}
	
	@Test
	void noPermission_eachCommandRefused() {
		start();
		String out = run("join Al\nAl: /tc rc\nAl: /tc enabled\nAl: /tc toggle on Bo\nAl: /tc config\nAl: /tc config reset confirm\nAl: /tc debugmode\n"
			+ "perm Al G031.Command.TreeChop.self_toggle false\nAl: /tc toggle\nAl: /tc toggle off");
		// Splitting on the message gives 8 parts, which means 7 refusals among the eight commands.
		assertEquals(8, out.split("no permission for this command!", -1).length);
		assertTrue(out.contains("[Al] /tc [help|toggle|enabled|reloadconfig|config|plugininfo|debugmode]"));}
}
