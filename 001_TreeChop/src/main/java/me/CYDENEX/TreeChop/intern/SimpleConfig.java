/*
 * Base class for one YAML config file whose keys and defaults come from an array of
 * SimpleConfigEnum entries; subclasses supply onLoad, onSave and onCorrect(boolean). Each public
 * cycle opens the file into config through YmlManageLib, runs the subclass hooks in a fixed order,
 * writes the file when needed and sets config back to null. So the protected accessors only work
 * between loadFile and closeConfig. load and reload check each stored value against its default's
 * class: they convert strings where possible, otherwise restore the default, and return error
 * lines or null.
 */
package me.CYDENEX.TreeChop.intern;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class SimpleConfig {

    //Variabili generiche
    private final String logName;
    protected String fileName;
    protected YmlManageLib data;
    /**
     * Null outside a cycle. set, get, setComments and the other accessors dereference it, so they
     * throw NullPointerException when no file is open.
     */
    protected YamlConfiguration config;
    /**
     * Becomes the first line of the list that correctDefoult returns when any key is replaced.
     */
    protected String valuesErrorMessage = "Some values are misspelled";

    //Genera i valori del file di defoult da un Enum dichiarato
    private SimpleConfigEnum[] values;

    public SimpleConfig(@Nonnull JavaPlugin plugin, @Nonnull SimpleConfigEnum[] values, @Nonnull String fileName) {
        // The + "" turns the data folder File into its path string.
        this.data = new YmlManageLib(plugin.getDataFolder() + "", plugin.getName());
        this.logName = "[" + plugin.getName() + "-SimpleConfig]: ";
        this.fileName = fileName;

        // Kept by reference, not copied: changing the caller's array later changes which keys are
        // defaulted and checked.
        this.values = values;
    }

    public SimpleConfig(@Nonnull JavaPlugin plugin, @Nonnull SimpleConfigEnum[] values, @Nonnull String fileName, String valuesErrorMessage) {
        this.data = new YmlManageLib(plugin.getDataFolder() + "", plugin.getName());
        this.logName = "[" + plugin.getName() + "-SimpleConfig]: ";
        this.valuesErrorMessage = valuesErrorMessage;
        this.fileName = fileName;

        this.values = values;
    }


    //Gestione super generica del file
    protected void loadFile() {
        this.config = this.data.loadFile(fileName);
    }

    protected void saveFile() {
        this.data.saveFile(fileName, this.config);
    }

    protected void closeConfig() {
        this.config = null;
    }

    protected void deleteFile() {
        this.data.delete(fileName);
    }

    //Metodi per settare variabili con chiavi casuali
    protected void set(SimpleConfigEnum ekey, Object value) {
        this.config.set(ekey.getKey(), value);
    }

    protected void set(String key, Object value) {
        this.config.set(key, value);
    }

    protected void setDefoultOn(SimpleConfigEnum ekey) {
        this.config.set(ekey.getKey(), ekey.getValue());
    }

    protected void setDefoultOnAll() {
        // Overwrites each declared key with its default, including any value that loadFile has
        // just read.
        for (SimpleConfigEnum v : this.values) setDefoultOn(v);
    }

    //Metodi per settare commenti alle variabili del conffig
    protected void setComments(SimpleConfigEnum ekey, List<String> comments) {
        this.config.setComments(ekey.getKey(), comments);
    }

    protected void setComments(SimpleConfigEnum ekey, String... comments) {
        this.config.setComments(ekey.getKey(), toList(comments));
    }

    protected void setComments(String key, List<String> comments) {
        this.config.setComments(key, comments);
    }

    protected void setComments(String key, String... comments) {
        this.config.setComments(key, toList(comments));
    }

    //Ritorn il valore di defoult di una chiave specificata

    /**
     * @deprecated
     **/
    @Deprecated
    public Object getDefoult(SimpleConfigEnum ekey) {
        return ekey.getValue();
    }

    //Ritorna il valore di una chiave specificata
    protected Object get(String key) {
        return this.config.get(key);
    }

    protected Object get(SimpleConfigEnum ekey) {
        return this.config.get(ekey.getKey());
    }

    //Controlla la correttezza del tipo di dati dei valori
    protected List<String> correctDefoult() {
        // Walks every declared key and repairs the open config in place. Returns null when no key
        // was replaced; otherwise it returns [valuesErrorMessage, "keys: a b"] when keys a and b
        // failed.
        List<String> errors = new ArrayList<>();
        String errorKeys = "keys:";
        boolean error = false;

        for (SimpleConfigEnum defoult : this.values) {
            String key = defoult.getKey();
            Object valueD = defoult.getValue();
            Object value = this.config.get(key);

            // A null default accepts any stored value, including none.
            if (valueD != null)
                if (!valueD.getClass().isInstance(value)) {
                    // A String can still pass: reflect converts it and stores the converted value,
                    // and that key is not reported.
                    if (value instanceof String && reflect(key, valueD, value)) continue;
                    log("errorConfigKey: '" + key + " | " + value + "' ");
                    // The check uses the default's exact class, so a default of 1.0 (Double)
                    // against a stored 1 (Integer) is replaced and reported. A missing key also
                    // ends up here, because isInstance(null) is false.
                    this.config.set(key, valueD);
                    errorKeys = errorKeys.concat(" " + key);
                    error = true;
                }
        }

        if (error) {
            errors.add(0, valuesErrorMessage);
            errors.add(errorKeys);
            return errors;
        }

        // Null, not an empty list, means nothing was replaced; load and reload save the file only
        // when this is non-null.
        return null;
    }

    /**
     * Checks one value against the key's default like correctDefoult, but never falls back to the
     * default. A mismatch leaves the old value and returns ["Value in conflict with this key: k"];
     * success returns null.
     */
    protected List<String> setIfCorrect(SimpleConfigEnum ekey, Object value) {
        List<String> errors = new ArrayList<>();
        String errorKeys = "Value in conflict with this key:";
        boolean error = false;

        String key = ekey.getKey();
        Object valueD = ekey.getValue();

        // The else pairs with the inner if, so with a null default nothing is written and null is
        // returned.
        if (valueD != null)
            if (!valueD.getClass().isInstance(value)) {
                if (value instanceof String && reflect(key, valueD, value)) return null;
                log("errorConfigKey: '" + key + " | " + value + "' ");
                errorKeys = errorKeys.concat(" " + key);
                error = true;
            } else this.config.set(key, value);

        if (error) {
            errors.add(errorKeys);
            return errors;
        }

        return null;
    }

    /**
     * Tries to turn the String value into the default's type, stores the result under key and
     * returns whether it succeeded. For example, a default of Integer 5 with "12" stores 12
     * through Integer.valueOf, while "abc" throws inside invoke and gives false.
     */
    private boolean reflect(String key, Object valueD, Object value) {

        // Boolean.valueOf never throws and maps any other text to false, so only "true" or
        // "false", in any letter case, is let through.
        if (valueD instanceof Boolean)
            if (!((String) value).equalsIgnoreCase("true") && !((String) value).equalsIgnoreCase("false"))
                return false;


        // Only the valueOf that takes one String is tried, and its success or failure decides the
        // result.
        for (Method m : valueD.getClass().getMethods())
            if (m.getName().equals("valueOf") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class)
                try {
                    value = m.invoke(null, value);
                    this.config.set(key, value);
                    return true;
                } catch (Exception e) {
                    return false;
                }

        // Types without a one-String valueOf reach this point. A non-empty list default takes its
        // element type from its first item: a default of [1, 2] with "[3,4]" stores [3, 4]. Empty
        // list defaults and other item types give false.
        List<?> list = null;
        if (valueD instanceof List)
            if (!((List<?>) valueD).isEmpty())
                if (((List<?>) valueD).get(0) instanceof String)
                    list = toStringList((String) value);
                else if (((List<?>) valueD).get(0) instanceof Integer)
                    list = toIntList((String) value);


        if (list != null) {
            this.config.set(key, list);
            return true;
        }

        return false;
    }

    /**
     * This is a full cycle for reset the config,
     * delete file if exists,
     * crete new file,
     * set defoult value on file,
     * onLoad() and onCorrect() method,
     * onSave() method,
     * close config
     **/
    public void resetFile() {
        deleteFile();
        saveDefault();
    }

    /**
     * This is a full cycle for save defoult onfig,
     * crete il file if not exists,
     * set defoult value on file,
     * onLoad() and onCorrect() method,
     * onSave() method,
     * close config
     */
    public final void saveDefault() {
        loadFile();
        setDefoultOnAll();
        onLoad();
        onCorrect();

        onSave();

        saveFile();
        closeConfig();
    }

    /**
     * This is a full cycle for save config<br>
     * onSave() method<br>
     * close config<br>
     */
    public final void save() {
        save(false);
    }

    /**
     * fileOpened true means the caller already holds config open. There is no reload, so the
     * caller's in-memory edits are written, and config stays open for the caller to close.
     */
    protected final void save(boolean fileOpened) {
        if (!fileOpened) loadFile();
        onSave();
        saveFile();
        if (!fileOpened) closeConfig();
    }

    /**
     * This is a full cycle for load config<br>
     * onLoad() and onCorrect() method<br>
     * close config<br>
     */
    public final List<String> load() {
        // When the file is missing, saveDefault writes it from the defaults before it is read back
        // and checked.
        if (!this.data.exists(this.fileName))
            saveDefault();

        loadFile();
        List<String> errors = correctDefoult();
        onLoad();
        onCorrect();
        // Writes the repaired values only when some key was replaced; config is still open here,
        // hence save(true).
        if (errors != null) save(true);

        closeConfig();
        return errors;

    }

    /**
     * This is a full cycle for reload config, it load configs, correct the values,
     * onLoad() and onCorrect() method,
     * if errors, onSave() run<br>
     * close config<br>
     */
    public final List<String> reload() {
        // Unlike load, a missing file is written by save(), which runs onSave without setting
        // defaults. Keys that onSave leaves out are then filled in and reported by correctDefoult.
        if (!this.data.exists(this.fileName))
            save();

        loadFile();
        List<String> errors = correctDefoult();
        onLoad();
        onCorrect();
        if (errors != null) save(true);

        closeConfig();
        return errors;
    }

    protected abstract void onSave();

    protected abstract void onLoad();

    /**
     * setValue treats false as a value out of range and reverts the change.
     */
    protected boolean onCorrect() {
        return onCorrect(true);
    }

    protected abstract boolean onCorrect(boolean load);

    //metodi particolari per valori particolari
    protected int getConfigV(SimpleConfigEnum ekey) {
        return this.config.getInt(ekey.getKey());
    }

    protected void setConfigV(SimpleConfigEnum ekey) {
        // Requires an Integer default and an open config. The Integer is unboxed, so numbers are
        // compared. When the stored int differs (0 if absent), the default is written and saved at
        // once.
        if ((Integer) ekey.getValue() != this.config.getInt(ekey.getKey())) {
            setDefoultOn(ekey);
            save(true);
        }
    }

    /**
     * @deprecated
     **/
    @Deprecated
    protected List<String> getEnumNamesList(int startAt) {
        List<String> list = new ArrayList<>(this.values.length - startAt);
        for (int i = startAt; i < this.values.length; i++) list.add(this.values[i].toString());
        return list;
    }

    //Metodi per leggere e scrivere singoli valori

    public Object getValue(SimpleConfigEnum ekey) {

        if (ekey != null) {
            // Opens and closes the file itself, so it must not be called while another cycle has
            // config open: it would reload config and then leave it null.
            loadFile();
            Object v = get(ekey);
            closeConfig();
            return v;
        }

        return null;
    }

    public List<Object> getValues(SimpleConfigEnum[] ekeys) {
        if (ekeys != null) {
            // One load serves all keys, and the result keeps the order of ekeys.
            List<Object> list = new ArrayList<>(ekeys.length);
            loadFile();

            for (SimpleConfigEnum ekey : ekeys) list.add(get(ekey));

            closeConfig();
            return list;
        }

        return null;
    }

    public List<String> setValue(SimpleConfigEnum ekey, Object value) {
        List<String> errors = new ArrayList<>();
        if (ekey == null) {
            errors.add("Invalid key");
            return errors;
        }


        loadFile();
        // The old value is kept so it can be restored if the subclass rejects the new one.
        Object aValue = get(ekey);
        errors = setIfCorrect(ekey, value);

        if (errors == null) {
            onLoad();
            // onLoad lets the subclass read the new value before onCorrect judges it. On rejection
            // the old value is put back and both hooks run again, so the subclass state matches
            // the file.
            if (!onCorrect()) {
                set(ekey, aValue);
                onLoad();
                log("Value of parameter '" + ekey.getKey() + "' resetted to '" + aValue + "'");
                onCorrect();
                errors = new ArrayList<>();

                errors.add("Value out of scope!");
            }
            // Reached for accepted and reverted values alike; a type mismatch skips writing.
            saveFile();
        }

        closeConfig();
        return errors;
    }

    protected float getFloat(String path) {
        // getDouble yields 0 for a missing or non-numeric path, so this gives 0.0f in that case.
        return (float) this.config.getDouble(path);
    }


    //Metodi di conversione

    protected static String[] stringArrey(String... s) {
        return s;
    }

    protected static List<String> stringList(String... s) {
        List<String> list = new ArrayList<>(s.length);
        // Items are lowercased, unlike in toList; a null item throws NullPointerException.
        for (String item : s) list.add(item.toLowerCase());
        return list;
    }

    protected static List<String> toList1(String[] s) {
        List<String> list = new ArrayList<>(s.length);
        for (String item : s) list.add(item.toLowerCase());
        return list;
    }

    public static <E> List<E> toList(E[] s) {
        List<E> list = new ArrayList<>();
        for (E item : s) list.add(item);
        return list;
    }

    protected static String[] toArrey(List<String> list) {
        String[] array = new String[list.size()];
        int index = 0;
        for (String item : list)
            array[index++] = item.toLowerCase();

        return array;
    }

    /**
     * Fills a from index 0 in the set's iteration order. a must hold at least list.size() items,
     * and slots past that keep their old contents.
     */
    public static <T> T[] toArrey(T[] a, Set<T> list) {
        int index = 0;
        for (T item : list)
            a[index++] = item;

        return a;
    }

    /**
     * An empty s gives null. Items are not trimmed: "[a, b]" gives "a" and " b".
     */
    protected List<String> toStringList(String s) {
        final char open = '[';
        final char close = ']';
        if (!s.isEmpty() && s.charAt(0) == open && s.charAt(s.length() - 1) == close) {
            return toList(s.replace("[", "").replace("]", "").split(","));
        }

        return null;
    }

    protected List<Integer> toIntList(String s) {
        final char open = '[';
        final char close = ']';
        if (!s.isEmpty() && s.charAt(0) == open && s.charAt(s.length() - 1) == close) {
            String[] listS = s.replace("[", "").replace("]", "").split(",");
            List<Integer> listI = new ArrayList<>();
            try {
                // Items are not trimmed and parseInt rejects spaces, so "[1,2]" gives [1, 2] but
                // "[1, 2]" gives null, as does "[]".
                for (String item : listS) listI.add(Integer.parseInt(item));

                return listI;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    protected static SimpleConfigEnum[] cloneValues(SimpleConfigEnum[] values, int remove) {
        // Drops the first remove entries: five values with remove 2 give a three-element array
        // holding values[2] to values[4].
        SimpleConfigEnum[] clone = new SimpleConfigEnum[values.length - remove];
        int count = 0;
        int index = 0;
        for (SimpleConfigEnum v : values)
            if (count++ >= remove)
                clone[index++] = v;

        return clone;
    }


    //Utility

    //Messagi
    protected void log(String m) {
        Bukkit.getLogger().log(Level.SEVERE, this.logName + m);
    }

    protected void log(@Nonnull Level l, String m) {
        Bukkit.getLogger().log(l, this.logName + m);
    }

    private static void logT(String m) {
        Bukkit.getLogger().log(Level.SEVERE, "debug: " + m);
    }


    //Interfaccie, classi interne ed estenzioni

    public interface SimpleConfigEnum {
        /**
         * getKey is the YAML path. getValue is the default; its class is the type that
         * correctDefoult and setIfCorrect require, and null turns the check off.
         */
        String getKey();

        Object getValue();
    }


}
