package me.CYDENEX.TreeChop.config;

import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.CYDENEX.TreeChop.intern.ExpressionEval;
import me.CYDENEX.TreeChop.intern.Log;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * Versioned, validated accessor for Config.yml. Values are cached in volatile fields on load
 * and written back, with their comments, on save.
 */
public final class Conf extends SimpleConfig {

  public static final int VERSION = 6;

  /**
   * Every value the plugin reads. The enum name is the logical key for
   * {@link #getValue}/{@link #setValue}.
   */
  public enum VName implements Key {
    treeChopEnabled("TreeChopEnabled", true),

    // --- language ---
    language("Language", "en"),

    // --- who can use it ---
    permission("WhoCanChop.permission", true),
    permissions("WhoCanChop.permissions", List.of("g031.treechop.chop")),

    // --- tree collection ---
    collectingMode("Collecting.treeCollecting_Mode", 1),
    maxBlocks("Collecting.maxBlocks", 2048),
    maxWidth("Collecting.maxWidth", 16),
    noTreeCacheTime("Collecting.noTreeCacheTime", 30),
    enabledWorlds("Collecting.enabledWorlds", List.of()),
    excludedLogs("Collecting.excludedLogs", List.of()),

    // --- cutting ---
    shiftDisableChop("OnChop.shiftDisableChop", true),
    shiftRightToggle("OnChop.shiftRightToggle", true),
    useMultipleAxes("OnChop.useMultipleAxes", false),
    chopAllLogs("OnChop.chopAllLogs", false),
    treeCuttingMode("OnChop.treeCutting_Mode", 0),
    hardnessFormula("OnChop.hardnessFormula", "logs * 0.8"),
    insufAxeDurability("OnChop.insufficientAxeDurability", true),
    othersViewDamagedLogs("OnChop.damagedLogs.othersView", true),
    damagedLogsRadius("OnChop.damagedLogs.radius", 32),
    damagedLogsMode("OnChop.damagedLogs.mode", 0),

    // --- felling ---
    axeBreakStopFall("OnFall.axeBreakStopFall", true),
    saveToolDurability("OnFall.saveToolDurability", 0),
    durabilityPerLog("OnFall.durabilityPerLog", -1),
    breakLogsMode("OnFall.breakLogsMode", 1),
    breakLogsPerTick("OnFall.breakLogsPerTick", 2),
    fallMode("OnFall.fallMode", 0),
    hungerPerLog("OnFall.hungerPerLog", 0.0),
    xpPerLog("OnFall.xpPerLog", 0.0),

    // --- leaves ---
    breakLeaves("OnFall.Leaves.breakLeaves", false),
    leavesRadius("OnFall.Leaves.leavesRadius", 6),
    breakLeavesMode("OnFall.Leaves.breakLeavesMode", 4),
    leavesPerTick("OnFall.Leaves.leavesPerTick", 0.4),

    // --- effects ---
    generateEffects("Effects.generateEffects", true),
    particlesQuantity("Effects.particlesQuantity", 40),
    soundVolume("Effects.soundVolume", 1.0),
    soundPitch("Effects.soundPitch", 2.0),
    leavesEffects("Effects.Leaves.generateEffects", true),
    leavesParticles("Effects.Leaves.particlesQuantity", 10),
    leavesSoundVolume("Effects.Leaves.soundVolume", 0.0),
    leavesSoundPitch("Effects.Leaves.soundPitch", 1.0),

    // --- drops & respawn & updates ---
    dropToInventory("Drops.toInventory", false),
    respawnSapling("Respawn.sapling", false),
    respawnSaplingChance("Respawn.saplingChance", 100),
    updateCheck("Updates.check", true),
    updateNotifyOps("Updates.notifyOps", true);

    final String path;
    final Object def;

    VName(String path, Object def) {
      this.path = path;
      this.def = def;
    }

    @Override
    public String path() {
      return path;
    }

    @Override
    public Object def() {
      return def;
    }

    // lets getFromString skip valueOf's exception on unknown names
    private static final Set<String> namesSet = new HashSet<>();

    static {
      for (VName v : values())
        namesSet.add(v.name());
    }

    @Nullable
    public static VName getFromString(String name) {
      return namesSet.contains(name) ? valueOf(name) : null;
    }
  }

  // --- cached values ---
  private volatile boolean enabled;
  private volatile String language;

  private volatile boolean permission;
  private volatile String[] permissions;

  private volatile boolean shiftDisableChop;
  private volatile boolean shiftRightToggle;
  private volatile boolean generateEffects;
  private volatile boolean useMultipleAxes;
  private volatile boolean chopAllLogs;
  private volatile int treeCuttingMode;
  private volatile String hardnessFormula;
  private volatile boolean insufAxeDurability;

  private volatile boolean axeBreakStopFall;
  private volatile int saveToolDurability;
  private volatile int durabilityPerLog;
  private volatile int breakLogsMode;
  private volatile int breakLogsPerTick;
  private volatile int fallMode;
  private volatile double hungerPerLog;
  private volatile double xpPerLog;

  private volatile boolean breakLeaves;
  private volatile int leavesRadius;
  private volatile int breakLeavesMode;
  private volatile double leavesPerTick;

  private volatile int particlesQuantity;
  private volatile float soundVolume;
  private volatile float soundPitch;

  private volatile boolean leavesEffects;
  private volatile int leavesParticles;
  private volatile float leavesSoundVolume;
  private volatile float leavesSoundPitch;

  private volatile int collectingMode;
  private volatile int maxBlocks;
  private volatile int maxWidth;
  private volatile int noTreeCacheTime;
  private volatile boolean othersViewDamagedLogs;
  private volatile int damagedLogsRadius;
  private volatile int damagedLogsMode;
  private volatile Set<String> enabledWorlds;
  private volatile Set<Material> excludedLogs;
  private volatile List<String> excludedLogsRaw;

  private volatile boolean dropToInventory;
  private volatile boolean respawnSapling;
  private volatile int respawnSaplingChance;
  private volatile boolean updateCheck;
  private volatile boolean updateNotifyOps;

  public Conf(File dataFolder, Log log) {
    super(dataFolder, "Config", VName.values(), log);
  }

  @Override
  protected void onMigrate(int fileVersion, boolean fileExisted) {
    if (!fileExisted) {
      log.info("Config.yml created with default values.");
      setVersion();
      return;
    }

    switch (fileVersion) {
      case 4, 5 -> {
        if (yaml.contains("Other.treeHarvestMode"))
          yaml.set(VName.collectingMode.path(), yaml.getInt("Other.treeHarvestMode"));
        if (yaml.getInt(VName.breakLogsMode.path()) == 2) {
          yaml.set(VName.breakLogsMode.path(), 1);
          log.warn("'OnFall.breakLogsMode = 2' has been removed: switched to 1 (ascending).");
        }
        renameKeys();
        log.info("Config.yml migrated from v" + fileVersion + " to v" + VERSION + " (values preserved).");
        markDirty();
      }
      case VERSION -> renameKeys();
      default -> {
        log.warn("Unknown ConfigVersion '" + fileVersion + "': values will be checked and kept where valid. "
            + "Do not edit this parameter manually!");
        markDirty();
      }
    }
    setVersion();
  }

  /** Carries over keys renamed between shipped file versions. */
  private void renameKeys() {
    rename("OnChop.generateEffects", VName.generateEffects); // moved out of OnChop
    rename("Other.othersView_damagedLogs", VName.othersViewDamagedLogs);
    rename("Other.damagedLogsRadius", VName.damagedLogsRadius);
    rename("OnChop.damagedLogs.Radius", VName.damagedLogsRadius);
    // percentageChop (%) became a formula
    if (yaml.contains("OnChop.percentageChop") && !yaml.contains(VName.hardnessFormula.path)) {
      double pct = yaml.getInt("OnChop.percentageChop", 80) / 100.0;
      yaml.set(VName.hardnessFormula.path, "logs * " + pct);
      markDirty();
    }
  }

  /** Copies {@code oldPath} -> {@code key.path} when only the old key exists on disk. */
  private void rename(String oldPath, VName key) {
    if (yaml.contains(oldPath) && !yaml.contains(key.path)) {
      yaml.set(key.path, yaml.get(oldPath));
      markDirty();
    }
  }

  private void setVersion() {
    if (yaml.getInt("ConfigVersion", 0) != VERSION) {
      yaml.set("ConfigVersion", VERSION);
      markDirty();
    }
  }

  @Override
  protected void onLoad() {
    enabled = getBool(VName.treeChopEnabled);
    language = getString(VName.language);
    permission = getBool(VName.permission);
    permissions = getStringArray(VName.permissions);

    shiftDisableChop = getBool(VName.shiftDisableChop);
    shiftRightToggle = getBool(VName.shiftRightToggle);
    generateEffects = getBool(VName.generateEffects);
    useMultipleAxes = getBool(VName.useMultipleAxes);
    chopAllLogs = getBool(VName.chopAllLogs);
    treeCuttingMode = getInt(VName.treeCuttingMode);
    hardnessFormula = getString(VName.hardnessFormula);
    insufAxeDurability = getBool(VName.insufAxeDurability);

    axeBreakStopFall = getBool(VName.axeBreakStopFall);
    saveToolDurability = getInt(VName.saveToolDurability);
    durabilityPerLog = getInt(VName.durabilityPerLog);
    breakLogsMode = getInt(VName.breakLogsMode);
    breakLogsPerTick = getInt(VName.breakLogsPerTick);
    fallMode = getInt(VName.fallMode);
    hungerPerLog = getDouble(VName.hungerPerLog);
    xpPerLog = getDouble(VName.xpPerLog);

    breakLeaves = getBool(VName.breakLeaves);
    leavesRadius = getInt(VName.leavesRadius);
    breakLeavesMode = getInt(VName.breakLeavesMode);
    leavesPerTick = getDouble(VName.leavesPerTick);

    particlesQuantity = getInt(VName.particlesQuantity);
    soundVolume = getFloat(VName.soundVolume);
    soundPitch = getFloat(VName.soundPitch);

    leavesEffects = getBool(VName.leavesEffects);
    leavesParticles = getInt(VName.leavesParticles);
    leavesSoundVolume = getFloat(VName.leavesSoundVolume);
    leavesSoundPitch = getFloat(VName.leavesSoundPitch);

    collectingMode = getInt(VName.collectingMode);
    maxBlocks = getInt(VName.maxBlocks);
    maxWidth = getInt(VName.maxWidth);
    noTreeCacheTime = getInt(VName.noTreeCacheTime);

    othersViewDamagedLogs = getBool(VName.othersViewDamagedLogs);
    damagedLogsRadius = getInt(VName.damagedLogsRadius);
    damagedLogsMode = getInt(VName.damagedLogsMode);

    enabledWorlds = new LinkedHashSet<>(yaml.getStringList(VName.enabledWorlds.path()));

    excludedLogsRaw = yaml.getStringList(VName.excludedLogs.path());
    excludedLogs = parseLogs(excludedLogsRaw);

    dropToInventory = getBool(VName.dropToInventory);
    respawnSapling = getBool(VName.respawnSapling);
    respawnSaplingChance = getInt(VName.respawnSaplingChance);
    updateCheck = getBool(VName.updateCheck);
    updateNotifyOps = getBool(VName.updateNotifyOps);
  }

  private Set<Material> parseLogs(List<String> names) {
    if (names.isEmpty())
      return Set.of();
    EnumSet<Material> set = EnumSet.noneOf(Material.class);
    for (String n : names) {
      Material m = Material.getMaterial(n.toUpperCase());
      if (m != null)
        set.add(m);
      else
        log.warn("Config key '" + VName.excludedLogs.path + "': unknown material '" + n + "' ignored.");
    }
    return set;
  }

  @Override
  protected boolean onCorrect(boolean ok) {
    if (treeCuttingMode < 0 || treeCuttingMode >= CuttingMode.count()) {
      treeCuttingMode = correct(VName.treeCuttingMode, 0, "only accepts (0, 1, 2)");
      ok = false;
    }
    try {
      ExpressionEval.compile(hardnessFormula);
    } catch (RuntimeException e) {
      log.warn("The parameter '" + VName.hardnessFormula.path + "' is not a valid formula (" + e.getMessage()
          + ")! Default setting setted to " + VName.hardnessFormula.def);
      hardnessFormula = (String) VName.hardnessFormula.def;
      yaml.set(VName.hardnessFormula.path, hardnessFormula);
      ok = false;
    }
    if (breakLogsMode != 0 && breakLogsMode != 1) {
      breakLogsMode = correct(VName.breakLogsMode, 1, "only accepts (0, 1)");
      ok = false;
    }
    if (breakLogsPerTick < 0) {
      breakLogsPerTick = correct(VName.breakLogsPerTick, 2, "only accepts numbers >= 0");
      ok = false;
    }
    if (fallMode != 0 && fallMode != 1) {
      fallMode = correct(VName.fallMode, 0, "only accepts (0, 1)");
      ok = false;
    }
    if (saveToolDurability < 0) {
      saveToolDurability = correct(VName.saveToolDurability, 0, "only accepts numbers >= 0");
      ok = false;
    }
    if (durabilityPerLog < -1) {
      durabilityPerLog = correct(VName.durabilityPerLog, -1, "only accepts numbers >= -1");
      ok = false;
    }
    if (hungerPerLog < 0) {
      hungerPerLog = correct(VName.hungerPerLog, 0d, "only accepts numbers >= 0");
      ok = false;
    }
    if (xpPerLog < 0) {
      xpPerLog = correct(VName.xpPerLog, 0d, "only accepts numbers >= 0");
      ok = false;
    }
    if (leavesRadius < 0) {
      leavesRadius = correct(VName.leavesRadius, 6, "only accepts numbers >= 0");
      ok = false;
    }
    if (breakLeavesMode < 0 || breakLeavesMode > 5) {
      breakLeavesMode = correct(VName.breakLeavesMode, 4, "only accepts (0, 1, 2, 3, 4, 5)");
      ok = false;
    }
    if (leavesPerTick < 0) {
      leavesPerTick = correct(VName.leavesPerTick, 0.4, "only accepts numbers >= 0");
      ok = false;
    }
    if (leavesParticles < 0) {
      leavesParticles = correct(VName.leavesParticles, 10, "only accepts numbers >= 0");
      ok = false;
    }
    if (respawnSaplingChance < 0 || respawnSaplingChance > 100) {
      respawnSaplingChance = correct(VName.respawnSaplingChance, 100, "only accepts 0-100");
      ok = false;
    }
    if (collectingMode < 0 || collectingMode > 3) {
      collectingMode = correct(VName.collectingMode, 1, "only accepts (0, 1, 2, 3)");
      ok = false;
    }
    if (maxBlocks < 1) {
      maxBlocks = correct(VName.maxBlocks, 2048, "only accepts numbers >= 1");
      ok = false;
    }
    if (maxWidth < 0) {
      maxWidth = correct(VName.maxWidth, 16, "only accepts numbers >= 0");
      ok = false;
    }
    if (noTreeCacheTime < 0) {
      noTreeCacheTime = correct(VName.noTreeCacheTime, 30, "only accepts numbers >= 0");
      ok = false;
    }
    if (particlesQuantity < 0) {
      particlesQuantity = correct(VName.particlesQuantity, 40, "only accepts numbers >= 0");
      ok = false;
    }
    if (soundVolume < 0) {
      soundVolume = (float) correct(VName.soundVolume, 1d, "only accepts numbers >= 0");
      ok = false;
    }
    if (soundPitch < 0) {
      soundPitch = (float) correct(VName.soundPitch, 2d, "only accepts numbers >= 0");
      ok = false;
    }
    if (leavesSoundVolume < 0) {
      leavesSoundVolume = (float) correct(VName.leavesSoundVolume, 0d, "only accepts numbers >= 0");
      ok = false;
    }
    if (leavesSoundPitch < 0) {
      leavesSoundPitch = (float) correct(VName.leavesSoundPitch, 1d, "only accepts numbers >= 0");
      ok = false;
    }
    if (damagedLogsRadius < 0) {
      damagedLogsRadius = correct(VName.damagedLogsRadius, 32, "only accepts numbers >= 0");
      ok = false;
    }
    if (damagedLogsMode != 0 && damagedLogsMode != 1) {
      damagedLogsMode = correct(VName.damagedLogsMode, 0, "only accepts (0, 1)");
      ok = false;
    }
    return ok;
  }

  private int correct(VName key, int def, String reason) {
    log.warn("The parameter '" + key.path + "' " + reason + "! Default setting setted to " + def);
    yaml.set(key.path, def);
    return def;
  }

  private double correct(VName key, double def, String reason) {
    log.warn("The parameter '" + key.path + "' " + reason + "! Default setting setted to " + def);
    yaml.set(key.path, def);
    return def;
  }

  @Override
  protected void onSave() {
    yaml.set("ConfigVersion", VERSION); // not a VName key

    set(VName.treeChopEnabled, enabled);
    set(VName.language, language);
    set(VName.permission, permission);
    set(VName.permissions, List.of(permissions));
    set(VName.collectingMode, collectingMode);
    set(VName.maxBlocks, maxBlocks);
    set(VName.maxWidth, maxWidth);
    set(VName.noTreeCacheTime, noTreeCacheTime);
    set(VName.enabledWorlds, List.copyOf(enabledWorlds));
    set(VName.excludedLogs, excludedLogsRaw);
    set(VName.shiftDisableChop, shiftDisableChop);
    set(VName.shiftRightToggle, shiftRightToggle);
    set(VName.useMultipleAxes, useMultipleAxes);
    set(VName.chopAllLogs, chopAllLogs);
    set(VName.treeCuttingMode, treeCuttingMode);
    set(VName.hardnessFormula, hardnessFormula);
    set(VName.insufAxeDurability, insufAxeDurability);
    set(VName.othersViewDamagedLogs, othersViewDamagedLogs);
    set(VName.damagedLogsRadius, damagedLogsRadius);
    set(VName.damagedLogsMode, damagedLogsMode);
    set(VName.axeBreakStopFall, axeBreakStopFall);
    set(VName.saveToolDurability, saveToolDurability);
    set(VName.durabilityPerLog, durabilityPerLog);
    set(VName.breakLogsMode, breakLogsMode);
    set(VName.breakLogsPerTick, breakLogsPerTick);
    set(VName.fallMode, fallMode);
    set(VName.hungerPerLog, hungerPerLog);
    set(VName.xpPerLog, xpPerLog);
    set(VName.breakLeaves, breakLeaves);
    set(VName.leavesRadius, leavesRadius);
    set(VName.breakLeavesMode, breakLeavesMode);
    set(VName.leavesPerTick, leavesPerTick);
    set(VName.generateEffects, generateEffects);
    set(VName.particlesQuantity, particlesQuantity);
    set(VName.soundVolume, (double) soundVolume);
    set(VName.soundPitch, (double) soundPitch);
    set(VName.leavesEffects, leavesEffects);
    set(VName.leavesParticles, leavesParticles);
    set(VName.leavesSoundVolume, (double) leavesSoundVolume);
    set(VName.leavesSoundPitch, (double) leavesSoundPitch);
    set(VName.dropToInventory, dropToInventory);
    set(VName.respawnSapling, respawnSapling);
    set(VName.respawnSaplingChance, respawnSaplingChance);
    set(VName.updateCheck, updateCheck);
    set(VName.updateNotifyOps, updateNotifyOps);

    setComments("ConfigVersion",
        "Indicates the version of the configuration file. DO NOT TOUCH the parameter (risk of file reset).");
    setComments(VName.treeChopEnabled.path, "Indicates whether the plugin is active (listens to the BlockBreakEvent).");
    setComments(VName.language.path,
        "Language file to use from the lang/ folder (included: en, it). Missing keys fall back to en.");

    setComments("WhoCanChop", "Decide who can use treechop.",
        "If permission is true, the players must have one of the permissions in the permissions list.",
        "Disclaimer: the bigger the list of permissions, the more checks per player will be made!");

    setComments("OnChop", "During tree cutting.",
        "shiftDisableChop = disables while sneaking, the cutting action.",
        "shiftRightToggle = sneak + right-click in the air with an axe toggles TreeChop for yourself (same as '/tc toggle').",
        "useMultipleAxes = default set to false, to prevent damaging the wrong tool.",
        "chopAllLogs = if it is true, it will break all the tree logs (PHYSICS ignores it: only what is left hanging falls).",
        "treeCutting_Mode = felling mode:",
        "  0 HITS = one hit each, as many as hardnessFormula asks for.",
        "  1 PHYSICS = nothing is cancelled, you break the logs of the cutting area yourself and whatever is left hanging falls"
            + " (a dark oak needs its 4 cuts). hardnessFormula, chopAllLogs and damagedLogs do not apply.",
        "  2 HARDNESS = a single cut, just longer: hold the button down and the formula becomes a hardness multiplier, so a"
            + " better axe still cuts faster. Let go and the log heals.",
        "    From 1.20.5 the log is really harder for the client (one long break); older versions count repeated breaks"
            + " instead, for the same total time.",
        "hardnessFormula = formula for the needed hits (rounded down). Variables: logs (falling logs), chop (cutting area), height (tree height).",
        "  Functions: min, max, ceil, floor, round, sqrt, abs. e.g. 'logs * 0.8', 'ceil(sqrt(logs) * 3)'.",
        "insufficientAxeDurability = notify that the tool has a lower durability than the total logs.");

    setComments("OnChop.damagedLogs",
        "Cracks on the cutting area. Unused in PHYSICS: there is no progress to show.",
        "othersView = Whether other players can see the effect of the damaged block.",
        "radius = Within what radius other players can see the effect.",
        "mode = crack channel: (0 per-player: cracks follow the area each player is cutting)"
            + " (1 shared: same cracks per block for everyone).");

    setComments("OnFall", "During the fall of the tree.",
        "axeBreakStopFall = during the fall of the tree if the tool breaks, it interrupts the breaking of other logs.",
        "saveToolDurability = Choose the amount of the durability you want to save of the tool.",
        "durabilityPerLog = tool damage per broken log: -1 = vanilla, 0 = no cost, N = exactly N damage per log (overrides Unbreaking).",
        "breakLogsMode = (0 breaks the blocks without following an order) (1 breaks the blocks in an upward manner according to the Y-axis).",
        "breakLogsPerTick = Value referring to how many logs to break per tick. If set to '0' it will be instantaneous but may impact performance.",
        "fallMode = fall animation: (0 standard) (1 suction = cosmetic falling blocks are vacuumed toward the cut center as the logs break; visual only, slightly heavier).",
        "hungerPerLog = exhaustion (hunger) added to the chopper per felled log (decimals, e.g. 0.5). 0 = none.",
        "xpPerLog = experience points awarded to the player for each log cut down (decimal value; the total is rounded down). 0 = none.");

    setComments("OnFall.Leaves", "Natural leaves handling when a tree falls.",
        "The leaves are NOT broken by the player: no tool damage and no statistics,",
        "but protections are still asked block by block, exactly like the logs.",
        "breakLeaves = also break the tree's natural (non player-placed) leaves.",
        "leavesRadius = connection steps (not euclidean distance) from the felled logs within which leaves are collected.",
        "breakLeavesMode = breaking order: (0 from the trunk outward, by connection steps) (1 bottom-up) (2 top-down)",
        "  (3 from the outside toward the trunk) (4 one random leaf at a time, default) (5 like 0 but by real distance, the only order that costs a real sort).",
        "leavesPerTick = leaves broken per tick, decimals allowed: 0.4 (default) = one leaf every 2.5 ticks. 0 = instantaneous but may impact performance.");

    setComments("Effects", "Particles and sounds generated on chop, 'generateEffects' must be enabled.",
        "generateEffects = it makes the cutting action of the tree visible and audible to all.",
        "particlesQuantity = (default: 40)", "soundVolume = (default: 1.0) Distance of sound.", "soundPitch = (default: 2.0)");

    setComments("Effects.Leaves", "Effects of each leaf breaking, independent from the chop ones above.",
        "generateEffects = sound and particles when a leaf is broken.",
        "particlesQuantity = (default: 10) 0 = none.",
        "soundVolume = (default: 0) Distance of sound, 0 = silent.", "soundPitch = (default: 1.0)");

    setComments("Collecting",
        "treeCollecting_Mode = (0 only logs of the initial type), (1 only LOG and WOOD), (2 only LOG, WOOD, and STRIPPED), (3 any type of wood).",
        "maxBlocks = (default: 2048) safety cap of blocks collected per tree.",
        "maxWidth = (default: 16) horizontal size beyond which a wooden structure is declared 'not a tree' and the scan stops early, saving work on log walls and buildings.",
        "  Only applies while no natural leaves have been seen yet, so real trees are unaffected. Raise it if you use very wide custom trees, 0 = no limit.",
        "noTreeCacheTime = (default: 30) seconds a wooden structure stays remembered as 'not a tree': hitting it again does not rescan it. 0 = always rescan.",
        "enabledWorlds = list of worlds where treechop works (empty = all worlds).",
        "excludedLogs = list of log material names that treechop ignores (e.g. [OAK_LOG, DARK_OAK_WOOD]).");

    setComments("Drops",
        "toInventory = items from felled logs go straight to the chopper's inventory (overflow drops at the player's feet).");

    setComments("Respawn", "What happens after a tree is felled.",
        "sapling = replant a sapling on the base positions (where there is soil under), max 4.",
        "saplingChance = % chance per base position to replant (0-100).");

    setComments("Updates", "New version check (Modrinth API, once at startup).",
        "check = look for a newer TreeChop version and notify the console.",
        "notifyOps = also notify operators when they join.");
  }

  // --- accessors ---
  public boolean enabled() {
    return enabled;
  }

  public String language() {
    return language;
  }

  public boolean permissionRequired() {
    return permission;
  }

  public String[] permissions() {
    return permissions;
  }

  public boolean shiftDisableChop() {
    return shiftDisableChop;
  }

  public boolean shiftRightToggle() {
    return shiftRightToggle;
  }

  public boolean generateEffects() {
    return generateEffects;
  }

  public boolean useMultipleAxes() {
    return useMultipleAxes;
  }

  public boolean chopAllLogs() {
    return chopAllLogs;
  }

  public CuttingMode cuttingMode() {
    return CuttingMode.of(treeCuttingMode);
  }

  public String hardnessFormula() {
    return hardnessFormula;
  }

  public boolean insufAxeDurability() {
    return insufAxeDurability;
  }

  public boolean axeBreakStopFall() {
    return axeBreakStopFall;
  }

  public int saveToolDurability() {
    return saveToolDurability;
  }

  public int durabilityPerLog() {
    return durabilityPerLog;
  }

  public double hungerPerLog() {
    return hungerPerLog;
  }

  public double xpPerLog() {
    return xpPerLog;
  }

  public boolean breakLeaves() {
    return breakLeaves;
  }

  public int leavesRadius() {
    return leavesRadius;
  }

  public int breakLeavesMode() {
    return breakLeavesMode;
  }

  public double leavesPerTick() {
    return leavesPerTick;
  }

  public int breakLogsMode() {
    return breakLogsMode;
  }

  public int breakLogsPerTick() {
    return breakLogsPerTick;
  }

  public int fallMode() {
    return fallMode;
  }

  public int particlesQuantity() {
    return particlesQuantity;
  }

  public float soundVolume() {
    return soundVolume;
  }

  public float soundPitch() {
    return soundPitch;
  }

  public boolean leavesEffects() {
    return leavesEffects;
  }

  public int leavesParticles() {
    return leavesParticles;
  }

  public float leavesSoundVolume() {
    return leavesSoundVolume;
  }

  public float leavesSoundPitch() {
    return leavesSoundPitch;
  }

  public int collectingMode() {
    return collectingMode;
  }

  public int maxBlocks() {
    return maxBlocks;
  }

  public int maxWidth() {
    return maxWidth;
  }

  public long noTreeCacheMillis() {
    return noTreeCacheTime * 1000L;
  }

  public boolean othersViewDamagedLogs() {
    return othersViewDamagedLogs;
  }

  public int damagedLogsRadius() {
    return damagedLogsRadius;
  }

  public int damagedLogsMode() {
    return damagedLogsMode;
  }

  public Set<String> enabledWorlds() {
    return enabledWorlds;
  }

  public Set<Material> excludedLogs() {
    return excludedLogs;
  }

  public boolean dropToInventory() {
    return dropToInventory;
  }

  public boolean respawnSapling() {
    return respawnSapling;
  }

  public int respawnSaplingChance() {
    return respawnSaplingChance;
  }

  public boolean updateCheck() {
    return updateCheck;
  }

  public boolean updateNotifyOps() {
    return updateNotifyOps;
  }

  /** Sets the enabled flag and saves the file. */
  public void setEnabled(boolean value) {
    enabled = value;
    save();
  }

  // --- key/value service ---
  public Set<String> keyNames() {
    return VName.namesSet;
  }

  @Nullable
  public Object getValue(String keyName) {
    return getValue(VName.getFromString(keyName));
  }

  @Nullable
  public List<String> setValue(String keyName, String raw) {
    return setValue(VName.getFromString(keyName), raw);
  }
}
