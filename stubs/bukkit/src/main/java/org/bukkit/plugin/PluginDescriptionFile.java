// Stand-in for the Bukkit API (not Bukkit's own code): the plugin.yml of a plug-in.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String website;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(Map<String, Object> yml) {
        // A missing key becomes the text "null" here, while Bukkit rejects a plugin.yml without
        // name, main or version.
        name = String.valueOf(yml.get("name"));
        main = String.valueOf(yml.get("main"));
        version = String.valueOf(yml.get("version"));
        website = yml.get("website") == null ? null : String.valueOf(yml.get("website"));
        if (yml.get("author") != null) {
            authors.add(String.valueOf(yml.get("author")));
        }
        if (yml.get("authors") instanceof List<?> list) {
            list.forEach(a -> authors.add(String.valueOf(a)));
        }
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getWebsite() { return website; }
    public List<String> getAuthors() { return authors; }
    public String getFullName() { return name + " v" + version; }
}
