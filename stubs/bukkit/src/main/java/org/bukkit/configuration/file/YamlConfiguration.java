// Stand-in for the Bukkit API (not Bukkit's own code): a YAML file on SnakeYAML with dotted paths
// ("a.b.c"), defaults, a header and comments (# lines above their key), with the members TreeChop
// and bStats call. Sections are nested maps; get on a section returns its Map.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class YamlConfiguration {

    private Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing file gives an empty configuration; an unreadable one is logged and gives one too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration y = new YamlConfiguration();
        if (file.exists())
            try {
                y.load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
            }
        return y;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration y = new YamlConfiguration();
        try (BufferedReader r = new BufferedReader(reader)) {
            y.load(r.lines().collect(Collectors.joining("\n")));
        } catch (Exception e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return y;
    }

    private void load(String text) {
        Object root = new Yaml().load(text);
        // A top level that is not a map gives an empty configuration here with no log line; Bukkit
        // rejects it as invalid, and its loadConfiguration logs that.
        data = root instanceof Map ? section((Map<?, ?>) root) : new LinkedHashMap<>();
        LoaderOptions lo = new LoaderOptions();
        lo.setProcessComments(true);
        Node node = new Yaml(lo).compose(new StringReader(text));
        if (node != null) readComments(node, "");
    }

    /** Writes the header, then every key with its comments; missing parent directories are made. */
    public void save(File file) throws IOException {
        if (options.copyDefaults)
            for (String path : keys(defaults, "", true, new LinkedHashSet<>()))
                if (!(find(defaults, path) instanceof Map) && find(data, path) == null) set(path, find(defaults, path));
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(Integer.MAX_VALUE);
        o.setProcessComments(true);
        Yaml yaml = new Yaml(o);
        Node node = yaml.represent(data);
        writeComments(node, "");
        StringWriter w = new StringWriter();
        if (options.header != null) {
            for (String line : options.header.split("\n", -1)) w.write(line.isEmpty() ? "#\n" : "# " + line + "\n");
            w.write("\n");
        }
        if (!data.isEmpty()) yaml.serialize(node, w);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), w.toString(), StandardCharsets.UTF_8);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** The value at path (a Map for a section), else its default, else null. */
    public Object get(String path) {
        // An empty path looks up the key "" here, while Bukkit returns the root section itself.
        Object v = find(data, path);
        return v != null ? v : find(defaults, path);
    }

    /** null removes the path; a Map becomes a section. */
    public void set(String path, Object value) {
        put(data, path, value);
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        // The copyDefaults option is ignored here; in Bukkit, with copyDefaults on, isSet answers
        // like contains and so counts defaults too.
        return find(data, path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map ? def : v.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** The list's entries as text; no list gives an empty one. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Nested lists are kept as their text here; Bukkit keeps only strings, numbers, booleans
        // and characters.
        if (get(path) instanceof List<?> list)
            for (Object o : list)
                if (o != null && !(o instanceof Map)) out.add(o.toString());
        return out;
    }

    /** Top-level keys, or with deep every path (sections and their keys). */
    public Set<String> getKeys(boolean deep) {
        // Defaults are never included here; Bukkit adds the default keys as well when copyDefaults
        // is on.
        return keys(data, "", deep, new LinkedHashSet<>());
    }

    /** Lines written as # comments above the key (an empty line as a blank line); null removes them. */
    public void setComments(String path, List<String> lines) {
        if (lines == null) comments.remove(path);
        else comments.put(path, new ArrayList<>(lines));
    }

    private static Set<String> keys(Map<?, ?> m, String prefix, boolean deep, Set<String> out) {
        m.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof Map) keys((Map<?, ?>) v, prefix + k + ".", true, out);
        });
        return out;
    }

    private static Map<String, Object> section(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map ? section((Map<?, ?>) v) : v));
        return out;
    }

    private static Object find(Map<String, Object> m, String path) {
        Object o = m;
        for (String part : path.split("\\.")) {
            if (!(o instanceof Map)) return null;
            o = ((Map<?, ?>) o).get(part);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> m, String path, Object value) {
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = m.get(parts[i]);
            if (!(o instanceof Map)) {
                if (value == null) return;
                m.put(parts[i], o = new LinkedHashMap<String, Object>());
            }
            m = (Map<String, Object>) o;
        }
        String last = parts[parts.length - 1];
        if (value == null) m.remove(last);
        else m.put(last, value instanceof Map ? section((Map<?, ?>) value) : value);
    }

    private void readComments(Node node, String prefix) {
        if (!(node instanceof MappingNode map)) return;
        for (NodeTuple t : map.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode key)) continue;
            String path = prefix + key.getValue();
            List<String> lines = new ArrayList<>();
            if (key.getBlockComments() != null)
                for (CommentLine c : key.getBlockComments())
                    lines.add(c.getCommentType() == CommentType.BLANK_LINE ? "" : c.getValue().replaceFirst("^ ", ""));
            if (!lines.isEmpty()) comments.put(path, lines);
            readComments(t.getValueNode(), path + ".");
        }
    }

    private void writeComments(Node node, String prefix) {
        if (!(node instanceof MappingNode map)) return;
        for (NodeTuple t : map.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode key)) continue;
            String path = prefix + key.getValue();
            List<String> lines = comments.get(path);
            if (lines != null) {
                List<CommentLine> out = new ArrayList<>();
                for (String line : lines)
                    out.add(line == null || line.isEmpty() ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                            : new CommentLine(null, null, " " + line, CommentType.BLOCK));
                key.setBlockComments(out);
            }
            writeComments(t.getValueNode(), path + ".");
        }
    }
}
