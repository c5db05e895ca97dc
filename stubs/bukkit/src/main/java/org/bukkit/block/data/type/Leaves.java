// Stand-in for the Bukkit API (not Bukkit's own code): leaves, persistent when placed by a player.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Leaves extends BlockData {
    private boolean persistent;

    public Leaves(Material material) {
        super(material);
    }

    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    @Override
    public String getAsString() { return super.getAsString() + "[persistent=" + persistent + "]"; }
}
