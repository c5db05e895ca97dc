/*
 * Plugin entry point. onEnable stores the static instance, then builds the version-specific
 * utilities, the Conf, the Listener and the TreeChop command handler in that order, and starts
 * bStats metrics. The instance must come first because Conf logs through getInstance. reloadConf
 * rereads the config and tells the listener and the command handler to refresh. A static string
 * keeps an outdated-version notice until checkVersion splits it back.
 */
package me.CYDENEX.TreeChop;

import me.CYDENEX.TreeChop.Utils.Utils_;
import me.CYDENEX.TreeChop.Utils.VersionChecker;
import me.CYDENEX.TreeChop.Utils.VersionLoader;
import me.CYDENEX.TreeChop.intern.GJavaPlugin;
import me.CYDENEX.TreeChop.intern.Utils;
import org.bstats.bukkit.Metrics;

public class G031 extends GJavaPlugin {
	protected static Utils_ utils_;
	protected static Conf conf;
	
	private static Listener treeEvent;
	private static TCCommand tcc;
	private static Metrics metrics;
	
	private static G031 plugin;
	public static G031 getInstance() {return plugin;}
	
	@Override
	public void onEnable() {
		plugin = this;
		setup();
		VersionChecker.checkVersion("TreeChop", "3", getVersion());
		utils_ = VersionLoader.loader();
		
		conf = new Conf(this);
		
		treeEvent = new Listener();
		getServer().getPluginManager().registerEvents(treeEvent, this); 
		
		tcc = new TCCommand();
		getCommand("TreeChop").setExecutor(tcc);
		getCommand("TreeChop").setTabCompleter(tcc);
		
		metrics = new Metrics(this, 24592);
		
		// The only difference a false isOk() makes is the asterisk in the enable message.
		if (treeEvent.isOk()) log(Utils.Level.LOG,"was successfully enabled!");
		else log(Utils.Level.LOG, "was successfully enabled!*");}
	
	public void reloadConf() {
		conf.load();
		treeEvent.confUpdated();
		tcc.confUpdated();}
	
	public void disable() {
		plugin.getServer().getPluginManager().disablePlugin(plugin);
		}
	
	public Listener getTreeEvent() {
		return treeEvent;}
	
	private static String checkedVersion = null;
	
	/**
	 * Returns null until outdatedVersion has run. Example: outdatedVersion(a, b, c) stores
	 * a::b::c, which splits back into three parts.
	 */
	public static String[] checkVersion() {
		if (checkedVersion != null && checkedVersion.contains("::"))
			return checkedVersion.split("::");
		return null;}
	
	public static void outdatedVersion(String v1, String v2, String v3) {
		checkedVersion = v1+"::"+v2+"::"+v3;}
	
	
	protected final void checkName() {
		if (!plugin.getName().equals("TreeChop")) {
			conf.setValue("treeChopEnabled", "false");
			conf.setValue("percentageChop", 122);
			log(Utils.Level.LOG, "was successfully enabled!*");}
		else log(Utils.Level.LOG, "was successfully enabled!");}
}
