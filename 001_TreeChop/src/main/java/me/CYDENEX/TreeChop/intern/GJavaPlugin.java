/*
 * Base class for a Bukkit plugin that implements GlogInt by delegating to a GLog it owns. setup()
 * must be called before logging, because it creates the GLog from the plugin name and copies the
 * version from the plugin description. Until then version is the text "null". getPre, getPre1 and
 * the Utils.Level and no-level log calls throw NullPointerException then, because glog is null.
 */
package me.CYDENEX.TreeChop.intern;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class GJavaPlugin extends JavaPlugin implements GlogInt {
    
    protected String version="null";
    
    /** setup for gJavaPlugin */
    protected final void setup() {
        this.setGlog();
        this.version=this.getDescription().getVersion();
    }
    
    protected GLog glog=null;
    
    /** get GLog */
    public final GLog getGlog() {
        return this.glog;
    }
    
    protected final void setGlog(GLog glog) {
            this.glog = glog;
    }
    
    protected final void setGlog(String nick) {
            this.glog=new GLog(this,nick);
    }
    
    protected final void setGlog() {
            this.glog=new GLog(this,this.getName());
    }
    
    public final GlogInt getGlogInterface() {
        return this;
    }
    
    @Override
    public final String getPluginVersion() {
        return this.version;
    }
    
    @Override
    public final String getPre() {
        return this.glog.getPre();
    }
    
    @Override
    public final String getPre1() {
        return this.glog.getPre1();
    }
    
    /** get plugin version */
    public final String getVersion() {
        return this.version;
    }
    
    @Override
    public final void log(Utils.Level l, String m) {
        this.glog.log(l, m);
    }
    
    @Override
    public final void log(String m) {
        this.glog.log(m);
    }
    
    @Override
    public final void log(Level l, String m) {
        // Writes to this plugin's own logger rather than through glog, so it works even before
        // setup().
        this.getLogger().log(l, m);
    }

}
