/*
 * Base for one YAML config file, named fileName plus ".yml" inside the data folder, whose
 * subclasses supply migration, field loading, correction and saving. load reads the file or starts
 * empty, passes the stored ConfigVersion (0 when absent) to onMigrate, restores keys of the wrong
 * type, then runs onLoad and onCorrect and writes the file only if something changed. setValue
 * parses text against a key's default type, applies it and rolls it back when onCorrect rejects
 * it. save rebuilds the YAML from nothing through onSave. The dirty flag links these steps: it is
 * reset at the start of each load and cleared after a successful save.
 */
package me.CYDENEX.TreeChop.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.CYDENEX.TreeChop.intern.Log;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleConfig {

    /**
     * Replaced on every load and every save, so the getters always read whichever instance was
     * built last.
     */
    protected YamlConfiguration yaml;
    protected final Log log;
    private final File file;
    /**
     * Keys checked by typeCheck; each def must be non-null, because compatible calls getClass on
     * it.
     */
    private final Key[] keys;
    private boolean dirty;

    protected SimpleConfig(File dataFolder, String fileName, Key[] keys, Log log) {
        this.file = new File(dataFolder, fileName + ".yml");
        this.keys = keys;
        this.log = log;
    }

    public final @Nullable List<String> load() {
        final boolean existed = file.exists();
        this.yaml = existed ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        // A missing file starts dirty so that the defaults filled in by typeCheck get written out.
        this.dirty = !existed;

        onMigrate(yaml.getInt("ConfigVersion", 0), existed);

        final List<String> errors = typeCheck();
        onLoad();
        // A false result from onCorrect marks the file dirty so that the values corrected in
        // memory are written back.
        if (!onCorrect(true)) {
            dirty = true;
        }
        if (dirty) {
            save();
        }

        // Null when no stored value had the wrong type; otherwise the two messages built by
        // typeCheck.
        return errors;
    }

    protected abstract void onMigrate(int version, boolean fileExisted);
    protected abstract void onLoad();
    protected abstract boolean onCorrect(boolean allowCorrection);
    protected abstract void onSave();

    protected final void markDirty() {
        dirty = true;
    }

    public final void save() {
        // Starts from an empty document, so only what onSave writes survives; keys or comments
        // that onSave does not set again are dropped from the file.
        yaml = new YamlConfiguration();
        onSave();

        try {
            // Creates the data folder on first save; when writing fails, dirty stays true and only
            // a log line is emitted.
            file.getParentFile().mkdirs();
            yaml.save(file);
            dirty = false;
        } catch (IOException e) {
            log.severe("Cannot save " + file.getName() + ": " + e.getMessage());
        }
    }

    public final void resetFile() {
        // With the file gone, load takes the fresh-file path: every key gets its default and the
        // result is saved.
        file.delete();
        load();
    }


    public final @Nullable Object getValue(@Nullable Key key) {
        return key == null ? null : yaml.get(key.path());
    }

    /**
     * Returns null on success, otherwise a list with one message. For example, a key whose default
     * is Integer 5 and the raw text " 12 " stores 12, runs onLoad, and saves if onCorrect accepts
     * it.
     */
    public final @Nullable List<String> setValue(@Nullable Key key, String raw) {
        final List<String> errors = new ArrayList<>();
        if (key == null) {
            errors.add("Invalid key");
            return errors;
        }

        final Object value = parse(key.def(), raw);
        if (value == null) {
            errors.add("Value in conflict with this key: " + key.path());
            return errors;
        }

        final Object before = yaml.get(key.path());
        yaml.set(key.path(), value);
        onLoad();
        // On rejection the previous value is put back and onLoad and onCorrect run again, so the
        // subclass fields match the restored value before the error is returned.
        if (!onCorrect(true)) {
            yaml.set(key.path(), before);
            onLoad();
            onCorrect(true);
            errors.add("Value out of scope!");
            return errors;
        }
        save();
        return null;
    }

    /**
     * The type of def selects the parser; null means the text does not fit. For example, "yes"
     * against a Boolean gives null, "3.5" against an Integer throws and gives null, and "[oak,
     * birch,]" against a List gives [oak, birch] because blank parts are skipped.
     */
    private static @Nullable Object parse(Object def, String raw) {
        try {
            if (def instanceof Boolean) {
                if (raw.equalsIgnoreCase("true")) {
                    return Boolean.TRUE;
                }
                if (raw.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }
                return null;
            }
            if (def instanceof Integer) {
                return Integer.parseInt(raw.trim());
            }
            if (def instanceof Double) {
                return Double.parseDouble(raw.trim());
            }
            if (def instanceof String) {
                return raw;
            }
            if (def instanceof List) {
                final String s = raw.trim();
                if (!s.startsWith("[") || !s.endsWith("]")) {
                    return null;
                }
                final List<String> list = new ArrayList<>();
                for (String part : s.substring(1, s.length() - 1).split(",")) {
                    if (!part.isBlank()) {
                        list.add(part.trim());
                    }
                }
                return list;
            }
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Restores any key whose value doesn't match the declared type. */
    private @Nullable List<String> typeCheck() {
        List<String> errors = null;
        StringBuilder badKeys = null;
        for (Key k : keys) {
            final Object v = yaml.get(k.path());
            if (!compatible(k.def(), v)) {
                // A missing key is filled with its default and marks the file dirty without a
                // warning; only a present value of the wrong type is logged and listed in the
                // errors.
                if (v != null) {
                    log.warn("Config key '" + k.path() + "' has an invalid value ('" + v + "'), default restored.");
                    if (badKeys == null) {
                        badKeys = new StringBuilder("keys:");
                    }
                    badKeys.append(' ').append(k.path());
                }
                yaml.set(k.path(), k.def());
                dirty = true;
            }
        }
        if (badKeys != null) {
            errors = new ArrayList<>(2);
            errors.add("Some values are misspelled");
            errors.add(badKeys.toString());
        }
        return errors;
    }

    /**
     * Numbers are interchangeable here, so a stored 2 passes for a Double default of 1.5; any list
     * passes a List default whatever its elements are.
     */
    private static boolean compatible(Object def, @Nullable Object v) {
        if (v == null) {
            return false;
        }
        if (def instanceof Number) {
            return v instanceof Number;
        }
        if (def instanceof List) {
            return v instanceof List;
        }
        return def.getClass().isInstance(v);
    }


    protected final boolean getBool(Key k) {
        // Unlike getString, these getters pass no default, so they rely on typeCheck having
        // already filled every key.
        return yaml.getBoolean(k.path());
    }

    protected final int getInt(Key k) {
        return yaml.getInt(k.path());
    }

    protected final float getFloat(Key k) {
        return (float) yaml.getDouble(k.path());
    }

    protected final double getDouble(Key k) {
        return yaml.getDouble(k.path());
    }

    protected final String getString(Key k) {
        return yaml.getString(k.path(), (String) k.def());
    }

    protected final String[] getStringArray(Key k) {
        final List<String> list = yaml.getStringList(k.path());
        final String[] result = new String[list.size()];
        int i = 0;
        for (String s : list) {
            // Entries are lowercased, so callers compare against lowercase text.
            result[i++] = s.toLowerCase();
        }
        return result;
    }

    protected final void set(Key k, Object value) {
        yaml.set(k.path(), value);
    }

    protected final void setComments(String path, String... comments) {
        yaml.setComments(path, List.of(comments));
    }

    public interface Key {
        String path();
        /**
         * Serves both as the value typeCheck restores and as the type that parse and compatible
         * check against.
         */
        Object def();
    }
}
