/*
 * Holds the plugin's settings. The VName enum pairs each setting with its dotted path in the file
 * and its default, and Conf keeps one field per setting. The constructor calls load(). onLoad
 * fills the fields, choosing a loader by the stored ConfigVersion so older layouts are migrated,
 * and onCorrect resets out-of-range values and saves when it changed any. onSave writes the fields
 * and section comments back. A change of treeHarvestMode, on load or by correction, calls
 * GetTree.initM with the new mode, and other classes reach settings by enum name through getValue
 * and setValue.
 */
package me.CYDENEX.TreeChop;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.CYDENEX.TreeChop.intern.SimpleConfig;
import me.CYDENEX.TreeChop.intern.Utils;

public class Conf extends SimpleConfig {
	
	/**
	 * Each constant's name matches a Conf field and is the string accepted by getValue and
	 * setValue; key is its dotted path in the file and value its default.
	 */
	public static enum VName implements SimpleConfigEnum {
		configVersion("ConfigVersion", 5),
		
		treeChopEnabled("TreeChopEnabled", true),
		
		permission("WhoCanChop.permission", true),
		permissions("WhoCanChop.permissions", stringList("g031.treechop.chop")),
				
		shiftDisableChop("OnChop.shiftDisableChop", true),
		generateEffects("OnChop.generateEffects", true),
		useMultipleAxes("OnChop.useMultipleAxes", false),
		chopAllLogs("OnChop.chopAllLogs", false),
		percentageChop("OnChop.percentageChop", 80),
		insufAxeDurability("OnChop.insufficientAxeDurability", true),
		
		axeBreakStopFall("OnFall.axeBreakStopFall", true),
		saveToolDurability("OnFall.saveToolDurability", 0),
		breakLogsMode("OnFall.breakLogsMode", 1),
		breakLogsPerTick("OnFall.breakLogsPerTick", 2),
		
		replantSapling("Effects.replantSapling", false),
		particlesQuantity("Effects.particlesQuantity", 40),
		soundVolume("Effects.soundVolume", 1d),
		soundPitch("Effects.soundPitch", 2d),
		
		treeHarvestMode("Other.treeHarvestMode", 1),
		othersView_damagedLogs("Other.othersView_damagedLogs", true),
		damagedLogsRadius("Other.damagedLogsRadius", 32);
		
		final String key;
		final Object value;
		
		VName(String key, Object value) {
			this.key = key;
			this.value = value;
		}
		
		public String getKey() {
			return key;
		}
		
		public Object getValue() {
			return value;
		}
		
		
		/**
		 * Lookup set for getFromString, filled once by the static block below.
		 */
		private static final Set<String> valuesSet = new HashSet<String>();
		// every name except the first one (configVersion)
		static {
			int n = 0;
			for (SimpleConfigEnum v : values()) if (n++ >= 1) {valuesSet.add(v.toString());}}
		
		/**
		 * Returns null for configVersion and for unknown names instead of letting valueOf throw
		 * IllegalArgumentException, so the version can't be reached through the string-based
		 * getValue and setValue.
		 */
		public static SimpleConfigEnum getFromString(String name) {
			if (valuesSet.contains(name)) {return valueOf(name);}
			return null;}}
	
	protected int configVersion;
	protected boolean treeChopEnabled,
	permission; protected String[] permissions;
	
	protected boolean shiftDisableChop,
	generateEffects,
	useMultipleAxes,
	chopAllLogs; protected int percentageChop;
	
	protected boolean insufAxeDurability,
	axeBreakStopFall; protected int saveToolDurability, breakLogsMode, breakLogsPerTick;
	
	/**
	 * soundVolume and soundPitch are floats although their defaults are doubles (1d, 2d); load3
	 * reads them with getFloat.
	 */
	protected int particlesQuantity; protected float soundVolume, soundPitch;
	
	protected int treeHarvestMode;

	protected boolean othersView_damagedLogs;
	protected int damagedLogsRadius;
	
	/**
	 * Until load() runs here, the fields hold Java defaults (0, false, null).
	 */
	public Conf(G031 plugin) {
		super(plugin, cloneValues(VName.values(), 1), "Config");
		load();}
	
	/**
	 * configVersion is not written here; onLoad stores it through setConfigV. setComments takes
	 * either a VName or a section name followed by its comment lines.
	 */
	protected void onSave() {
		set(VName.treeChopEnabled, treeChopEnabled);
		set(VName.permission, permission); set(VName.permissions, toList(permissions));
		set(VName.shiftDisableChop, shiftDisableChop);
		set(VName.generateEffects, generateEffects);
		set(VName.useMultipleAxes, useMultipleAxes);
		set(VName.chopAllLogs, chopAllLogs);
		set(VName.percentageChop, percentageChop);
		set(VName.insufAxeDurability, insufAxeDurability);
		set(VName.axeBreakStopFall, axeBreakStopFall);
		set(VName.saveToolDurability, saveToolDurability);
		set(VName.breakLogsMode, breakLogsMode);
		set(VName.breakLogsPerTick, breakLogsPerTick);
		set(VName.particlesQuantity, particlesQuantity);
		set(VName.soundVolume, soundVolume);
		set(VName.soundPitch, soundPitch);
		set(VName.treeHarvestMode, treeHarvestMode);
		set(VName.othersView_damagedLogs, othersView_damagedLogs);
		set(VName.damagedLogsRadius, damagedLogsRadius);
		
		
		setComments(VName.configVersion,
			"Indicates the version of the configuration file. DO NOT TOUCH the parameter (risk of file reset).");
		
		setComments(VName.treeChopEnabled,
			"Indicates whether the plugin is active (Listen to the BlockBreakEvent).");
		
		setComments("WhoCanChop", "Decide who can use treechop.",
			"If permissions are true, the players must have one of the permissions in the permissions list.",
			"Discaimer: the bigger the list of permissions, the more checks per player will be made!");
			
		setComments("OnChop", "During tree cutting.",
			"shiftDisableChop = disables while sneaking, the cutting action.",
			"generateEffects = it makes the cutting action of the tree visible and audible.",
			"useMultipleAxes = default set to false, to prevent damaging the wrong tool.",
			"chopAllLogs = if it is true, it will break all the tree logs.",
			"percentageChop = nessesary cuts as a percentage of total logs. (cannot be a negative number)",
			"insufficientAxeDurability = notify that the tool has a lower durability than the total logs.");
			
		setComments("OnFall", "During the fall of the tree.",
			"axeBreakStopFall = during the fall of the tree if the tool breaks, it interrupts the breaking of other logs.",
			"saveToolDurability = Choose the amount of the durability you want to save of the tool.",
			"breakLogsMode = (0 breaks the blocks without following an order) (1 breaks the blocks in an upward manner according to the Y-axis)",
			" (2 breaks the blocks in a downward manner according to the Y-axis).",
			"breakLogsPerTick = Value referring to how many logs to break per tick. If set to ‘0’ it will be instantaneous but may impact performance.");
			
		setComments("Effects", "Particles and sounds generated in “OnChop” and ”OnFall”, “generateEffects” must be enabled.",
			" Necessary to make the breaking of the block visible to all.",
			"particles.quantity = (defoult: 40)",
			"sound.volume = (defoult: 1.0) Distance of sound.",
			"sound.pitch = (defoult: 2.0)");
			
		setComments("Other", 
			"treeHarvestMode = (0 only logs of the initial type), (1 only LOG and WOOD), (2 only LOG, WOOD, and STRIPPED), (3 any type of wood).",
			"othersView_damagedLogs = Whether other players can see the effect of the damaged block.",
			"damagedLogsRadius = Within what radius other players can see the effect.");}
	
	
	/**
	 * Loader for the current layout: load2 covers the version and the WhoCanChop, OnChop and
	 * OnFall keys, then this reads Effects and Other. Example: on the first load with
	 * treeHarvestMode 1 in the file, the saved old value is the field's initial 0, so initM(1,
	 * 2048) runs; a later reload still at 1 skips it.
	 */
	private void load3() {
		load2();
		generateEffects = config.getBoolean(VName.generateEffects.key);
		particlesQuantity = config.getInt(VName.particlesQuantity.key);
		soundVolume = getFloat(VName.soundVolume.key);
		soundPitch = getFloat(VName.soundPitch.key);
		
		int tempTHMode = treeHarvestMode;
		treeHarvestMode = config.getInt(VName.treeHarvestMode.key);
		if (treeHarvestMode != tempTHMode) GetTree.initM(treeHarvestMode, 2048);
		
		othersView_damagedLogs = config.getBoolean(VName.othersView_damagedLogs.key);
		damagedLogsRadius = config.getInt(VName.damagedLogsRadius.key);}
	
	/**
	 * toArrey turns the stored permission list into the String[] field.
	 */
	private void load2() {
		configVersion = config.getInt(VName.configVersion.key);
		
		treeChopEnabled = config.getBoolean(VName.treeChopEnabled.key);
		permission = config.getBoolean(VName.permission.key);
		permissions = toArrey( config.getStringList(VName.permissions.key) );
		
		shiftDisableChop = config.getBoolean(VName.shiftDisableChop.key);
			
		if (config.contains("OnChop.particles")) generateEffects = config.getBoolean("OnChop.particles");
		useMultipleAxes = config.getBoolean(VName.useMultipleAxes.key);
		chopAllLogs = config.getBoolean(VName.chopAllLogs.key);
		// onCorrect resets negative values to 80.
		percentageChop = config.getInt(VName.percentageChop.key);
		insufAxeDurability = config.getBoolean(VName.insufAxeDurability.key);
		
		axeBreakStopFall = config.getBoolean(VName.axeBreakStopFall.key);
		saveToolDurability = config.getInt(VName.saveToolDurability.key);
		breakLogsMode = config.getInt(VName.breakLogsMode.key);
		breakLogsPerTick = config.getInt(VName.breakLogsPerTick.key);}
	
	/**
	 * Legacy loader for versions 1 to 3, run after load3. It rereads most current keys and takes
	 * axeBreakStopFall and breakLogsMode from the old Onfall section, spelled with a lowercase f,
	 * when present. chopAllLogs, saveToolDurability and breakLogsPerTick are not read here, so
	 * they keep load3's values.
	 */
	private void load1() {
		configVersion = config.getInt(VName.configVersion.key);
		
		treeChopEnabled = config.getBoolean(VName.treeChopEnabled.key);
		permission = config.getBoolean(VName.permission.key);
		permissions = toArrey( config.getStringList(VName.permissions.key) );
		
		shiftDisableChop = config.getBoolean(VName.shiftDisableChop.key);
			
		if (config.contains("OnChop.particles")) generateEffects = config.getBoolean("OnChop.particles");
		useMultipleAxes = config.getBoolean(VName.useMultipleAxes.key);
		percentageChop = config.getInt(VName.percentageChop.key);
		insufAxeDurability = config.getBoolean(VName.insufAxeDurability.key);
		
		if (config.contains("Onfall.axeBreakStopFall"))
			axeBreakStopFall = config.getBoolean("Onfall.axeBreakStopFall");
		if (config.contains("Onfall.breakLogsMode"))
			breakLogsMode = config.getInt("Onfall.breakLogsMode");
		
		// Drops the legacy section from the loaded config once its values are copied.
		config.set("Onfall", null);}
	
	// older config versions fall through to the matching migration
	protected void onLoad() {
		int currentCofgVer = getConfigV(VName.configVersion);
		switch(currentCofgVer) {
			// No break follows this warning, so an unknown version is handled like version 0.
			default:
				log(Utils.Level.WARNING, "The parameter 'ConfigVersion' = '"+ currentCofgVer +
					"' does not correspond to an existing version. Changing this parameter manually may lead to a reset of the config file! ");
				
			case 0:
				// The fields are filled before deleteFile and loadFile run, so the values read
				// stay in memory for the save(true) that follows.
				load3(); deleteFile(); loadFile(); save(true); break;
					
			// The current keys are read first (missing ones hold their defaults), then load1 lets the
			// legacy keys OnChop.particles and Onfall win.
			case 1:
			case 2: 
			// Unlike case 0, this branch ends without a save.
			case 3: load3(); load1(); deleteFile(); loadFile(); break;
				
			case 4:
			// Versions 4 and 5 are read with the current loader only.
			case 5: load3();}
		
		// Runs after every branch of the switch.
		setConfigV(VName.configVersion);}
	
	/**
	 * Resets each out-of-range setting to its default, logs a warning and clears correct; if
	 * nothing is reset, the caller's flag comes back unchanged. Example: percentageChop -5 becomes
	 * 80, correct turns false and save(true) runs.
	 */
	protected boolean onCorrect(boolean correct) {
		if (percentageChop < 0) {
			percentageChop = 80;
			log(Utils.Level.WARNING,
				"The parameter 'OnChop.percentageChop' only accepts numbers >= 0! " +
				"Default setting setted to " + percentageChop + "%");
			correct = false;}
		
		if (breakLogsMode != 0 && breakLogsMode != 1 && breakLogsMode != 2) {
			breakLogsMode = 1;
			log(Utils.Level.WARNING,
				"The parameter 'Onfall.breakLogsMode' only accepts numbers (0,1,2)! " +
				"Default setting setted to " + breakLogsMode);
			correct = false;}
		
		// 0 passes this check; only negative values are reset.
		if (breakLogsPerTick < 0) {
			breakLogsPerTick = 2;
			log(Utils.Level.WARNING,
				"The parameter 'Onfall.breakLogsPerTick' only accepts numbers > 0! " +
				"Default setting setted to " + breakLogsPerTick);
			correct = false;}
		
		// Valid modes are 0 to 3. A reset must also call initM again, because load3 may already
		// have passed the bad value to it.
		if (treeHarvestMode < 0 || 4 <= treeHarvestMode) {
			treeHarvestMode = 1;
			GetTree.initM(treeHarvestMode, 2048);
			log(Utils.Level.WARNING,
				"The parameter 'Other.treeHarvestMode' only accepts numbers > 0! " +
				"Default setting setted to " + treeHarvestMode);
			correct = false;}

		if (!correct) save(true);
		return correct;}
	
	public Object getValue(String key) {
		return getValue( VName.getFromString(key) );}
	
	/**
	 * Returns the enum's own set, not a copy.
	 */
	public Set<String> getEnumNamesSet() {
		return VName.valuesSet;}
	
	/**
	 * Unknown names and configVersion become null before reaching SimpleConfig's setValue.
	 */
	public List<String> setValue(String key, Object value) {
		return setValue(VName.getFromString(key) , value);}
	
	
	
	private void log1(String m) {
		G031.getInstance().log(Utils.Level.INFO, "Config test: " + m);}
	
	/**
	 * Goes through G031.getInstance(), so the plugin instance must already be set, as onEnable
	 * does before building Conf.
	 */
	private void log(Utils.Level l, String m) {
		G031.getInstance().log(l, "Config test: " + m);}}
