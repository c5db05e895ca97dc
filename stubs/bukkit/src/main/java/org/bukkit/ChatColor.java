// Stand-in for the Bukkit API (not Bukkit's own code): colour code translation.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** alt followed by a colour or format code becomes § and the lower-case code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(c[i + 1]) >= 0) {
                c[i] = '§';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
