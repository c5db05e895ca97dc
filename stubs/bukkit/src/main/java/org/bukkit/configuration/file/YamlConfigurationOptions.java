// Stand-in for the Bukkit API (not Bukkit's own code): the options of a YamlConfiguration that bStats sets.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    YamlConfigurationOptions() {
    }

    /** Lines (split on \n) written as # comments at the top of the file. */
    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /** On save, defaults whose path is not set are written too. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
