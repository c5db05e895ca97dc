package me.CYDENEX.TreeChop;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import me.CYDENEX.TreeChop.config.Conf;
import me.CYDENEX.TreeChop.intern.Log;
import me.CYDENEX.TreeChop.lang.Messages;
import me.CYDENEX.TreeChop.platform.Sched;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the version on Modrinth and warns the OPs on join. <br>
 * The check runs asynchronously; the console warning is logged in the global region.
 */
public final class Updates {

    private static final String API =
            "https://api.modrinth.com/v2/project/jC5TcUPE/version";

    private static final String PAGE =
            "https://modrinth.com/plugin/treechop-example";

    private final Conf conf;
    private final Messages messages;
    private final Sched sched;
    private final Log log;
    private final String current;

    /** The most recent version if it is newer, otherwise {@code null}. */
    private volatile String latest;

    /**
     * current is this build's version. It is compared with the fetched one and sent in the
     * User-Agent.
     */
    public Updates(Conf conf, Messages messages, Sched sched, Log log, String current) {
        this.conf = conf;
        this.messages = messages;
        this.sched = sched;
        this.log = log;
        this.current = current;
    }

    /** Launches the check (only if enabled in the config). */
    public void check() {
        if (conf.updateCheck()) {
            // Runs off the server thread, because the request blocks for up to the timeouts.
            sched.runAsync(this::fetch);
        }
    }

    /** Notifies an OP who joins if an update is available. */
    public void notifyJoin(Player p) {
        // latest is written by the async fetch, so it is read once into a local for both the check
        // and the message.
        String version = latest;
        if (version != null && conf.updateNotifyOps() && p.isOp()) {
            messages.send(p, "updateAvailable", "version", version, "url", PAGE);
        }
    }

    private void fetch() {
        try {
            // 10 s to connect and 10 s for the request. Timeouts and all other exceptions are
            // swallowed below.
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest req = HttpRequest.newBuilder(URI.create(API))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "ExampleDev/TreeChop/" + current)
                    .header("Accept", "application/json")
                    .GET().build();
            HttpResponse<String> res = client.send(req, HttpResponse.BodyHandlers.ofString());
            if (res.statusCode() != 200) {
                return; // Non-200 answers are ignored silently
            }
            String online = extractVersion(res.body());
            // Only a newer version is stored, so latest stays null when the build is current or
            // the version is unknown.
            if (online == null || !isOutdated(current, online)) {
                return;
            }
            this.latest = online;
            // The warning is handed to the global scheduler instead of being logged from the async
            // thread.
            sched.runGlobal(() -> log.warn("A new version is available: §a" + online + "§e"
                    + " (current: " + current + ") -> §b" + PAGE));
        } catch (Exception ignored) {
            // Offline or inaccessible, not critical
        }
    }

    /** Extracts the first "version_number" value. */
    @Nullable
    static String extractVersion(String json) {
        // Plain text search, not a JSON parser: the first occurrence wins. 16 is the length of the
        // key including its quotes.
        int keyIndex = json.indexOf("\"version_number\"");
        if (keyIndex < 0) { return null; }
        int colon = json.indexOf(':', keyIndex + 16);
        if (colon < 0) { return null; }
        int start = json.indexOf('"', colon + 1);
        if (start < 0) { return null; }
        int end = json.indexOf('"', start + 1);
        if (end < 0) { return null; }
        String v = json.substring(start + 1, end);
        // An empty or blank value counts as not found.
        return v.isBlank() ? null : v;
    }

    /** {@code true} if {@code online} is newer than {@code current} (numeric comparison of parts). */
    static boolean isOutdated(String current, String online) {
        // Example: "3.2" vs "3.10" compares 2 < 10, so true. "3.1" vs "3.1.0" ties on the shared
        // parts and the longer online list decides, so true.
        String[] cur = current.split("\\.");
        String[] on = online.split("\\.");
        int len = Math.min(cur.length, on.length);
        for (int i = 0; i < len; i++) {
            int c = leadingInt(cur[i]);
            int o = leadingInt(on[i]);
            if (c < o) return true;
            if (c > o) return false;
        }
        return on.length > cur.length; // "3.1.0" > "3.1"
    }

    /** "9" -> 9, "1-beta" -> 1, "x" -> 0. */
    private static int leadingInt(String part) {
        // Stops at the first non-digit, so a part without leading digits counts as 0.
        int v = 0;
        for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            if (!Character.isDigit(ch)) break;
            v = v * 10 + (ch - '0');
        }
        return v;
    }
}
