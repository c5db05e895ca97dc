/*
 * Console and collection helpers. A Utils built from a plugin name holds four bracketed prefixes,
 * one per Utils.Level. gconpri prints messages to the server console after turning § formatting
 * codes into ANSI escape sequences from Colori. The static methods copy or convert collections and
 * arrays, send text to online players, and test for the air materials.
 */
package me.CYDENEX.TreeChop.intern;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class Utils {
    
    private String prefixInfo;
    private String prefixLog;
    private String prefixWarning;
    private String prefixSevere;
    
    /**
     * The prefixes are written with § codes first and converted afterwards, the same way messages
     * are converted in gconpri.
     */
    public Utils(String s) {
        this.prefixInfo="§e[§r"+s+"§e]§r ";
        this.prefixLog="§e[§6"+s+"§e]§6 ";
        this.prefixWarning="§c[§4"+s+"§c]§c ";
        this.prefixSevere="§4[§4"+s+"§4]§4 ";
        this.prefixInfo=setColorcon(this.prefixInfo);
        this.prefixLog=setColorcon(this.prefixLog);
        this.prefixWarning=setColorcon(this.prefixWarning);
        this.prefixSevere=setColorcon(this.prefixSevere);
    }
    
    private String setColorcon(String m){
        // Each two-character § code becomes a Colori sequence; §g reuses the §6 color, and § codes
        // not listed here stay as they are.
        if(m.contains("§")){
            m = m.replace("§0", Colori.nero.code);
            m = m.replace("§1", Colori.blu.code);
            m = m.replace("§2", Colori.verde.code);
            m = m.replace("§3", Colori.cyano.code);
            m = m.replace("§4", Colori.rosso.code);
            m = m.replace("§5", Colori.magenta.code);
            m = m.replace("§6", Colori.dorato.code);
            m = m.replace("§7", Colori.griggioc.code);
            m = m.replace("§8", Colori.griggio.code);
            m = m.replace("§9", Colori.bluc.code);
            m = m.replace("§a", Colori.verdec.code);
            m = m.replace("§b", Colori.azzuro.code);
            m = m.replace("§c", Colori.rossoc.code);
            m = m.replace("§d", Colori.magentac.code);
            m = m.replace("§e", Colori.giallo.code);
            m = m.replace("§f", Colori.bianco.code);
            m = m.replace("§g", Colori.dorato.code);
            m = m.replace("§l", Colori.grassetto.code);
            m = m.replace("§m", Colori.tagliato.code);
            m = m.replace("§n", Colori.sottolineato.code);
            m = m.replace("§o", Colori.italico.code);
            m = m.replace("§r", Colori.reset.code);
        }
        return m;
    }
    
    public void gconpri(String m){
        m=setColorcon(m);
        // The trailing reset keeps the message's color from carrying into later console output.
        Bukkit.getServer().getConsoleSender().sendMessage(this.prefixInfo+m+Colori.reset.code);
    }
    
    public void gconpri(Level l,String m){
        m=setColorcon(m);
        // Level here is the nested Utils.Level, not java.util.logging.Level, which this file does
        // not import.
        switch (l) {
            case INFO ->  Bukkit.getServer().getConsoleSender().sendMessage(this.prefixInfo+m+Colori.reset.code);
            case LOG -> {
                // Conversion runs first so that a §r in the message is found as the reset code and
                // swapped for the level's color. For example, a WARNING "a§rb" prints b in the
                // same color as the prefix text.
                m = m.replace(Colori.reset.code, Colori.dorato.code);
                Bukkit.getServer().getConsoleSender().sendMessage(this.prefixLog+m+Colori.reset.code);
            }
            case WARNING -> {
                m = m.replace(Colori.reset.code, Colori.rossoc.code);
                Bukkit.getServer().getConsoleSender().sendMessage(this.prefixWarning+m+Colori.reset.code);
            }
            case SEVERE -> {
                m = m.replace(Colori.reset.code, Colori.rosso.code);
                Bukkit.getServer().getConsoleSender().sendMessage(this.prefixSevere+m+Colori.reset.code);
            }
        }
    }
    
    public String getpre(String s){
        // Returns two prefixes joined by ':', which GLog splits apart, so s must not contain ':'.
        return "§6"+s+"§b>>§r:§6"+s+"§b>§f>§r";
    }
    
    public static String[] recreateStringArrey(Collection<String> original){
        String[] arrey = new String[original.size()];

        int index = 0;
        for (String element : original)
            arrey[index++] = element;

        return arrey;
    }

    public static <T> T[] recreateArrey(T[] original){
        // clone() copies only the array; the elements are shared.
        return original.clone();
    }
    
    public static <K, V> Map<K, V> recreateMap(Map<K, V> original){
        // Makes a HashMap copy, so any ordering of the original map is not kept.
        Map<K, V> map = new HashMap<>();
        for (Map.Entry<K, V> entry : original.entrySet())
            map.put(entry.getKey(), entry.getValue());
        return map;
    }

    public static <E> List<E> recreateList(List<E> original){
        List<E> list = new ArrayList<>();
        for (E e : original)
            list.add(e);
        return list;
    }
    
    public static <E> List<E> toList(E[] s) {
        List<E> list = new ArrayList<>();
        for (E item : s) list.add(item);
        return list;
    }

    protected List<String> toStringList(String s) {
        final char open = '[';
        final char close = ']';
        // s must be non-empty: unlike the SimpleConfig version, charAt(0) here throws
        // StringIndexOutOfBoundsException on an empty string.
        if(s.charAt(0) == open && s.charAt(s.length() - 1) == close)
            return toList(s.replace("[", "").replace("]", "").split(","));
    
        return null;
    }
    
    /**
     * A list has no component type, so the array takes the first item's class (Object when empty).
     */
    public static <T> T[] toArrey(List<T> list) {
        // Every item must fit the first item's class: ["a", "b"] gives a String[2], and a later
        // item of another class throws ArrayStoreException.
        T[] a = (T[])Array.newInstance(list.isEmpty() ? Object.class : list.get(0).getClass(), list.size());
        int index = 0;
        for (T t : list)
            a[index++] = t;
        return a;
    }

    public static <T> T[] toArrey(T[] a, Set<T> list) {
        // a must have room for every set item; filling starts at index 0 and follows the set's
        // iteration order.
        int index = 0;
        for (T t : list)
            a[index++] = t;
        
        return a;
    }
    
    public static void sendMessageToAll(String mes) {
        for (HumanEntity p : Bukkit.getOnlinePlayers())
            p.sendMessage(mes);
    }

    public static void sendMessageToAllOperators(String mes) {
        for (HumanEntity p : Bukkit.getOnlinePlayers())
            if(p.isOp()) p.sendMessage(mes);

    }

    @SuppressWarnings("unused")
    public static void displayUpdate(Player p) {

        String s = "why you are here? you can not copy or edit this plugin!";
    }
    
    public static boolean isAir(Material material) {
    return material == Material.AIR
        || material == Material.CAVE_AIR
        || material == Material.VOID_AIR;
}
    
    public static enum Colori{
        /**
         * Each number is an ANSI SGR parameter: 30 to 37 and 90 to 97 are normal and bright
         * foreground colors, 0 resets, and 1, 3, 4 and 9 set text styles.
         */
        nero(30),griggio(90),griggioc(37),bianco(97),magenta(35),magentac(95),rosso(31),rossoc(91),dorato(33),giallo(93),verde(32),verdec(92),blu(34),bluc(94),cyano(36),azzuro(96),
        reset(0),grassetto(1),italico(3),sottolineato(4),tagliato(9);
        
        // ANSI escape sequence for the console
        final String code;

        Colori(int n) {
            this.code="\u001b["+n+"m";
        }
    }
    
    /**
     * Chooses the prefix in gconpri and the color that replaces reset codes inside the message.
     */
    public static enum Level{
        INFO,LOG,WARNING, SEVERE;
    }

}
