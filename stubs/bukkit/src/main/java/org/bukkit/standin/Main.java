// Stand-in runtime (not a real server's code): java -jar server.jar [--dir DIR] PLUGIN.jar...
// prints every output line and runs console lines from standard input until "stop" or its end.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("run");
        List<File> plugins = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir")) {
                dir = new File(args[++i]);
            } else {
                plugins.add(new File(args[i]));
            }
        }
        StandinServer server = StandinServer.start(dir, System.out::println, plugins.toArray(new File[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }
}
