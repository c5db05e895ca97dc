package me.CYDENEX.TreeChop.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.CYDENEX.TreeChop.G031;
import me.CYDENEX.TreeChop.intern.Utils;

import org.bukkit.Bukkit;

public class VersionChecker {
	
	private static final String CATALOG = "https://plugins.example/catalog/";
	
	/**
	 * Asks the catalog for the newest version off the server thread. A newer one is stored in G031
	 * and warned about; an unreachable site or a bad answer does nothing.
	 */
	public static void checkVersion(String name, String id, String current) {
		Bukkit.getScheduler().runTaskAsynchronously(G031.getInstance(), () -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(CATALOG + id + "/version").openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				if (c.getResponseCode() != 200) return;
				String online;
				try (InputStream in = c.getInputStream()) {
					online = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();}
				if (online.isEmpty() || !isNewer(current, online)) return;
				G031.outdatedVersion(current, online, id);
				G031.getInstance().log(Utils.Level.WARNING, name + " is outdated (your version: " + current
					+ ", online version: " + online + "), update it at " + CATALOG + id);
			} catch (Exception e) {}
		});}
	
	/**
	 * Numeric parts compared one by one ("3.2" < "3.10"); on a tie the longer one is newer.
	 */
	private static boolean isNewer(String current, String online) {
		String[] c = current.split("\\."), o = online.split("\\.");
		for (int i = 0; i < Math.min(c.length, o.length); i++) {
			int a = num(c[i]), b = num(o[i]);
			if (a != b) return a < b;}
		return o.length > c.length;}
	
	/** The leading digits of a part, "1-beta" gives 1 and "x" gives 0. */
	private static int num(String part) {
		int v = 0;
		for (char ch : part.toCharArray()) {
			if (!Character.isDigit(ch)) break;
			v = v * 10 + (ch - '0');}
		return v;}
}
