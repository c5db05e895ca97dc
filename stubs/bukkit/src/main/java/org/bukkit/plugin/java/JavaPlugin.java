// Stand-in for the Bukkit API (not Bukkit's own code): a plug-in's main class. It takes its plugin.yml and data folder
// from the stand-in's plug-in class loader that loaded it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.standin.PluginLoader;

public abstract class JavaPlugin implements Plugin {
    private final PluginLoader loader;
    private final Logger logger;
    private boolean enabled;

    protected JavaPlugin() {
        loader = (PluginLoader) getClass().getClassLoader();
        logger = Bukkit.getServer().logger("[" + loader.description.getName() + "] ");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() { return loader.description.getName(); }
    @Override
    public PluginDescriptionFile getDescription() { return loader.description; }
    public File getDataFolder() { return loader.dataFolder; }
    @Override
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }
    @Override
    public boolean isEnabled() { return enabled; }

    /** Sets the state first, then calls onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** The command of this plug-in with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand c = getServer().getPluginCommand(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    /** A file of the plug-in's own jar or build directory, or null. */
    public InputStream getResource(String path) {
        URL u = loader.findResource(path);
        if (u == null) {
            return null;
        }
        try {
            URLConnection c = u.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource into the data folder; an existing file is kept unless replace. */
    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }
}
