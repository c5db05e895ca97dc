// Stand-in for the Bukkit API (not Bukkit's own code): the sounds of a block.
package org.bukkit;

public class SoundGroup {
    private final Sound breakSound;

    public SoundGroup(Sound breakSound) {
        this.breakSound = breakSound;
    }

    public Sound getBreakSound() { return breakSound; }
}
