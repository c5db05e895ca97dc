// Stand-in marker (not Spigot's own code): its presence makes the stand-in a Spigot-type server.
package org.spigotmc;

public final class SpigotConfig {
    private SpigotConfig() {
    }
}
