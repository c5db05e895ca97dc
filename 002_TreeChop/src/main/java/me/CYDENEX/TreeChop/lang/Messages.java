package me.CYDENEX.TreeChop.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import me.CYDENEX.TreeChop.intern.Log;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * lang/<code>.yml is ONLY the language text (one file per language,
 * eg. lang/en.yml, lang/de.yml).
 *
 * Missing keys fall back per key: user language -> lang/en.yml -> built-in defaults.
 * The built-in defaults are built into the jar
 *
 * Use & color codes in the yml — they are translated once at load. Placeholders are
 * {name} and filled in by {@link #get(String, String...)}.
 */
public final class Messages
{
    private static final String DEFAULT_LANG = "en";

    private final JavaPlugin plugin;
    private final Log log;
    /**
     * load fills a new map and swaps it in with one write. Readers see either the old or the new
     * complete map, never a half-filled one.
     */
    private volatile Map<String, String> map = Map.of();
    private final String pre;

    public Messages(JavaPlugin plugin, Log log)
    {
        this.plugin = plugin;
        this.log = log;
        String name = plugin.getName();
        this.pre = "§6" + name + "§b>>§r ";
    }

    /**
     * (Re)loads the language. May reload — swapping {@link #map} atomically.
     * lang/<DEFAULT_LANG>.yml is bootstrapped from the jar only if it is missing,
     * then completed with missing keys. If <language> is neither on disk nor
     * bundled in the jar, the default language is used.
     */
    public void load(String language)
    {
        // Only jar keys are read, so a key found only in a user file is never shown.
        YamlConfiguration defaults = loadDefaults(); // built-in [key -> text]
        YamlConfiguration en = loadOrCreate(DEFAULT_LANG, defaults);
        // equalsIgnoreCase makes "EN" reuse en instead of looking for lang/EN.yml.
        YamlConfiguration lang = (!language.equalsIgnoreCase(DEFAULT_LANG))
                ? loadLang(language, en) : en; // lang/<language>.yml, or lang/<DEFAULT_LANG>.yml as fallback
        Map<String, String> fresh = new HashMap<>();
        for (String key : defaults.getKeys(true))
        {
            // lang/<language>.yml -> lang/<DEFAULT_LANG>.yml -> built-in
            String msg = lang.getString(key, en.getString(key, defaults.getString(key)));
            // A key with no text at any level is left out, so get returns the key itself.
            if (msg != null)
                fresh.put(key, ChatColor.translateAlternateColorCodes('&', msg));
        }
        map = fresh;
    }

    /**
     * @return The message, or the key itself if it is unknown.
     */
    public String get(String key)
    {
        // A missing text shows its key instead of null.
        return map.getOrDefault(key, key);
    }

    /**
     * @return The message with <i>{name}</i> placeholders already filled.
     */
    public String get(String key, String... placeholders)
    {
        String s = get(key);
        // Placeholders come as name/value pairs: ("state","true") replaces {state} with "true". A
        // trailing name without a value is ignored.
        for (int i = 0; i + 1 < placeholders.length; i += 2)
            s = s.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        return s;
    }

    public void send(CommandSender to, String key, String... placeholders)
    {
        to.sendMessage(pre + get(key, placeholders));
    }

    /**
     * Sub-line under a {@link #raw} info line.
     */
    public void sendSub(CommandSender to, String key, String... placeholders)
    {
        // This differs from pre only by the second '>', which marks a sub-line.
        to.sendMessage("§6" + plugin.getName() + "§b>§f>§r " + get(key, placeholders));
    }

    /**
     * Sends an already translated plugin-prefixed line (eg. a loaded count).
     */
    public void raw(CommandSender to, String text)
    {
        to.sendMessage(pre + text);
    }

    public void rawSub(CommandSender to, String text)
    {
        to.sendMessage("§6" + plugin.getName() + "§b>§f>§r " + text);
    }

    /**
     * The built-in defaults from the jar — authoritative for the key set.
     */
    private YamlConfiguration loadDefaults()
    {
        InputStream in = plugin.getResource("lang/" + DEFAULT_LANG + ".yml");
        if (in == null)
        {
            log.severe("Missing lang/" + DEFAULT_LANG + ".yml in the jar!");
            // The result has no keys, so load builds an empty map and every get returns its key.
            return new YamlConfiguration();
        }
        return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * lang/<base>.yml: bootstrap from the jar only if it is missing (default
     * content copied once)
     * then merge in any key the yml lacks from the built-in defaults (jar updates
     * add keys, never overwrite).
     */
    private YamlConfiguration loadOrCreate(String base, YamlConfiguration defaults)
    {
        File ymlFile = new File(plugin.getDataFolder(), "lang/" + base + ".yml");
        if (!ymlFile.exists())
        {
            // A fresh copy already matches the jar, so the merge below is skipped.
            plugin.saveResource("lang/" + base + ".yml", false); // bootstrap once
            return YamlConfiguration.loadConfiguration(ymlFile);
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(ymlFile);
        boolean dirty = false;
        for (String key : defaults.getKeys(true))
            if (!yml.contains(key))
            {
                // Only absent keys are added. Text the user already has is never overwritten.
                yml.set(key, defaults.get(key));
                dirty = true;
            }
        if (dirty)
            try
            {
                yml.save(ymlFile);
                log.info("lang/" + base + ".yml updated with missing keys.");
            }
            catch (IOException e)
            {
                log.severe("Cannot save lang/" + base + ".yml: " + e.getMessage());
            }
        return yml;
    }

    /**
     * lang/<language>.yml: if it is missing, it is (re)created from the jar when
     * bundled there; otherwise the given default language config is returned.
     */
    private YamlConfiguration loadLang(String language, YamlConfiguration builtin)
    {
        String file = "lang/" + language + ".yml";
        File f = new File(plugin.getDataFolder(), file);
        if (!f.exists())
            if (plugin.getResource(file) == null) // only what ships in the jar; an unknown name never creates a file
            {
                log.warn(file + " not found: using '" + DEFAULT_LANG + "'.");
                return builtin;
            }
            else // bundled in the jar (also after a deletion) -> (re)create it from there
                plugin.saveResource(file, false);
        return YamlConfiguration.loadConfiguration(f);
    }
}
