// Stand-in runtime (not a real server's code): the class loader of one plug-in (a jar, or a build
// directory with plugin.yml and classes). Child first, so each server gets fresh plug-in classes;
// the server's API packages always come from the server.
package org.bukkit.standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public final class PluginLoader extends URLClassLoader {
    private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "org.bukkit.", "org.spigotmc.", "io.papermc.", "net.md_5."};

    public final Map<String, Object> yml;
    public final PluginDescriptionFile description;
    public final File dataFolder;

    public PluginLoader(File file, File pluginsDir) throws IOException {
        super(new URL[] {file.toURI().toURL()}, PluginLoader.class.getClassLoader());
        URL y = findResource("plugin.yml");
        if (y == null) {
            throw new FileNotFoundException("no plugin.yml in " + file);
        }
        try (InputStream in = y.openStream()) {
            yml = new Yaml().load(in);
        }
        description = new PluginDescriptionFile(yml);
        dataFolder = new File(pluginsDir, description.getName());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : SHARED) {
            if (name.startsWith(p)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        // Looks in the plug-in's own jar or directory before asking the parent, the reverse of
        // URLClassLoader's parent-first getResource, so a plugin.yml or other file that the
        // server's class path also holds is read from the plug-in.
        URL u = findResource(name);
        return u != null ? u : super.getResource(name);
    }
}
