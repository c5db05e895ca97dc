/*
 * Keeps a Utils console writer and two prefix strings for one plugin. Calls with a Utils.Level or
 * with no level print colored console text through Utils. A java.util.logging.Level call goes to
 * the logger of G031.getInstance().
 */
package me.CYDENEX.TreeChop.intern;

import java.util.logging.Level;

import me.CYDENEX.TreeChop.G031;

import org.bukkit.plugin.Plugin;

public class GLog {
    
    private final Utils utils;
    private String pre;
    private String pre1;
    
    public GLog(Plugin p, String nickName) {
        this.utils=new Utils(p.getName());
        this.pre(this.utils.getpre(nickName));
    }
    
    private void pre(String pre) {
        // getpre joins two parts with ':', so a nick that contains ':' would shift the split. Nick
        // "TC" gives pre "§6TC§b>>§r" and pre1 "§6TC§b>§f>§r", with the § codes left unconverted.
        String[] p=pre.split(":");
        this.pre=p[0];
        this.pre1=p[1];
    }
    
    public final GLog getGlog() {
        return this;
    }
    
    public final String getPre(){
        return this.pre;
    }
    
    public final String getPre1(){
        return this.pre1;
    }
    
    public final void log(Utils.Level l,String m){
        this.utils.gconpri(l, m);
    }
    
    public final void log(String m){
        this.utils.gconpri(m);
    }
    
    @SuppressWarnings("deprecation")
    public final void log(Level l,String m){
        G031.getInstance().getLogger().log(l, m);
    }
    
}
