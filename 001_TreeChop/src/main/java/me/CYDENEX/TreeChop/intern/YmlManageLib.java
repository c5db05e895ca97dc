/*
 * Resolves named YAML files inside one fixed directory by appending ".yml" to each name, and wraps
 * Bukkit's YamlConfiguration load and save along with file delete, existence check and rename.
 * Saving and moving retry once after creating a missing parent directory. Failures are logged at
 * SEVERE level through the Bukkit logger, tagged with the given log name, and their stack traces
 * are printed.
 */
package me.CYDENEX.TreeChop.intern;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class YmlManageLib {

    private static final String yml = ".yml";
    private final String dir;
    private final String logName;


    public YmlManageLib(String dir, @Nonnull String logName) {
        this.dir = dir;
        // The trailing colon makes log lines read "YmlManagementLib: name: message".
        this.logName = logName + ":";

    }

    public String getDir() {
        return this.dir;
    }

    public File getFile(String name) {
        return new File(this.dir, name + yml);
    }

    public YamlConfiguration loadFile(String name) {
        // Bukkit returns a blank configuration instead of throwing when the file cannot be loaded.
        return YamlConfiguration.loadConfiguration(new File(this.dir, name + yml));
    }

    public void saveFile(String name, YamlConfiguration y) {

        File file = new File(this.dir, name + yml);
        try {
            y.save(file);
        } catch (Exception e) {
            //chek ob das verzeichnis noch da ist
            File parentDir = file.getParentFile();
            //erstelle bei bedarf das verzeichnis
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // The save is retried only if the file is still absent after the parent directories
            // are created; an existing file that failed to save is logged as an error.
            if (!file.exists()) {
                try {
                    y.save(file);
                } catch (Exception ee) {
                    log("error on saveFile_2 " + name + yml);
                    ee.printStackTrace();
                }

                return;
            }
            log("error on saveFile " + name + yml);
            e.printStackTrace();

        }
    }


    public boolean delete(String name) {
        return this.getFile(name)
                .delete();
    }

    public boolean exists(String name) {

        File file = getFile(name);
        // A directory with the same name counts as absent.
        if (file.exists() && !file.isDirectory())
            return true;
        return false;
    }

    public boolean move(String name, String destination) {

        try {
            Files.move(Paths.get(
                            dir + "/" + name + yml),
                    Paths.get(dir + "/" + destination + yml), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (SecurityException e) {
            log("no permission to move the file ");
            e.printStackTrace();

            return false;
        } catch (Exception e) {
            // pfad nicht gefunden
            File file = new File(dir + "/" + destination);
            File parentDir = file.getParentFile();
            // A retry happens only when the destination's parent directory was missing. Otherwise,
            // or if the retry fails, the first exception is printed and false is returned.
            if (!parentDir.exists()) {
                parentDir.mkdirs();

                try {
                    Files.move(Paths.get(
                                    dir + "/" + name + yml),
                            Paths.get(dir + "/" + destination + yml), StandardCopyOption.REPLACE_EXISTING);
                    return true;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
            return false;
        }
    }

    public YamlConfiguration create() {
        return new YamlConfiguration();
    }

    private void log(String m) {
        Bukkit.getLogger().log(Level.SEVERE, "YmlManagementLib: " + logName + " " + m);
    }


}
