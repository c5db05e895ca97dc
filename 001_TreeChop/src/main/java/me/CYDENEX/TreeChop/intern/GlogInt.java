/*
 * Logging contract that GJavaPlugin fulfils: plugin version, two prefixes, and log calls with a
 * Utils.Level, with no level, or with a java.util.logging.Level.
 */
package me.CYDENEX.TreeChop.intern;

import java.util.logging.Level;

public interface GlogInt {
    
    public String getPluginVersion();
    
    public String getPre();
    
    public String getPre1();
    
    public void log(Utils.Level l,String m);
    
    public void log(String m);

    public void log(Level l,String m);
    
}
