package me.CYDENEX.TreeChop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.bukkit.standin.StandinServer;

/** The plug-in started from target/classes on the stand-in server, driven by console lines. */
final class Stand implements AutoCloseable {

    /** What an operator does behind the identity check before chopping. */
    static final String UNLOCK = "/tc enabled true\n/tc config set hardnessFormula logs * 0.8\n";

    final File dir;
    final StandinServer server;

    /** The plug-in, then the other plug-ins given. */
    Stand(File dir, File... others) {
        this.dir = dir;
        this.server = StandinServer.start(dir, Stream.concat(Stream.of(new File("target/classes")), Stream.of(others)).toArray(File[]::new));
    }

    /** Runs the lines, returns their output as one text. */
    String run(String lines) {
        return String.join("\n", server.script(lines));
    }

    /** A file of the plug-in's data folder. */
    File file(String path) {
        return new File(dir, "plugins/TreeChop/" + path);
    }

    String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    static void has(String out, String... parts) {
        for (String p : parts) {
            assertTrue(out.contains(p), () -> "missing '" + p + "' in:\n" + out);
        }
    }

    static void hasNot(String out, String... parts) {
        for (String p : parts) {
            assertFalse(out.contains(p), () -> "unexpected '" + p + "' in:\n" + out);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
