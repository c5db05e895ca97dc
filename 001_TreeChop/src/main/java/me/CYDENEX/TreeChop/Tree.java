/*
 * Tracks a player's progress chopping one tree. It holds root, chop and logs block sets, a count
 * of hits made, and a target total derived from the configured percentage. Each chop or chop0 call
 * counts a hit, shows progress and sends block-crack stages for the chop blocks, and returns true
 * once the target is reached. confUpdated must run before chop0, which reads the static conf.
 */
package me.CYDENEX.TreeChop;

import java.util.Set;

import javax.annotation.Nonnull;

import me.CYDENEX.TreeChop.intern.Sphere;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class Tree {
    private static Conf conf;
    protected Set<Block> root;
    protected Set<Block> chop;
    protected Set<Block> logs;
    protected int total;
    protected int made;
    protected ItemStack tool;
    protected Sphere dRadius;

    public static void confUpdated() {
        conf = G031.conf;
    }

    public Tree(Set<Block> root, Set<Block> chop, Set<Block> logs) {
        this.root = root;
        this.chop = chop;
        this.logs = logs;
    }

    private Tree(ItemStack tool) {
        made = 0;
        total = 0;
        this.tool = tool;
    }

    public void inizialize(ItemStack tool, boolean allLogs) {
        made = 0;
        total = 0;
        this.tool = tool;
        setChopAll(allLogs);
    }

    public void setLogs(Set<Block> root, Set<Block> chop, Set<Block> logs) {
        this.root = root;
        this.chop = chop;
        this.logs = logs;
    }

    public void setChopAll(boolean allLogs) {
        // Chop blocks always count. Root blocks count only when allLogs is set, and otherwise are
        // removed even if chop added them.
        logs.addAll(chop);
        if (allLogs) {
            logs.addAll(root);
        } else {
            logs.removeAll(root);
        }
        // The configured percentage of logs, truncated: 45 logs at 50 percent gives 22.
        total = (int) (logs.size() * (G031.conf.percentageChop / 100.0));
    }

    public void setLogs(Set<Block> root, Set<Block> chop, boolean allLogs) {
        this.root = root;
        this.chop = chop;
        setChopAll(allLogs);
    }

    public void setDR(Sphere dRadius) {
        this.dRadius = dRadius;
    }

    public void setDR(Location loc, double radius) {
        this.dRadius = new Sphere(loc, radius);
    }

    public boolean getDR(Location loc) {
        return dRadius.contains(loc);
    }

    boolean chop0(Player p) {
        made++;
        if (conf.insufAxeDurability) {
            // Warns when remaining uses fall below the log count plus 12; with 40 logs and 50 uses
            // left it warns, since 50 is under 52.
            if (itemDurability(p) < logs.size() + 12) {
                p.sendMessage("§7TreeChop>> §7Your axe is going to break!");
            }
        }
        // When made reaches total the cracks are cleared with damage 0 and true is returned. chop0
        // skips the progress bar on that hit, while chop shows it first.
        if (total <= made) {
            blockDamage(p, 0);
            return true;
        }
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("§2" + made + "/" + total + " broken"));
        blockDamage(p);
        return false;
    }

    boolean chop(Player p) {
        made++;
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("§2" + made + "/" + total + " broken"));
        if (total <= made) {
            blockDamage(p, 0);
            return true;
        }
        blockDamage(p);
        return false;
    }

    private void blockDamage(Player p) {
        // Only reached while made is below total, so total is at least 1 here; 5 hits of 20 gives
        // 0.25.
        blockDamage(p, (float) made / total);
    }

    private void blockDamage(Player p, float damage) {
        // Each chop block gets its own source id counting up from entity id times 50, so later
        // calls reuse the same ids and replace the earlier crack stage. Without a radius only the
        // chopping player sees it; otherwise every online player inside the sphere does.
        int sourceId = p.getEntityId() * 50;
        if (dRadius == null) {
            for (Block b : chop) {
                p.sendBlockDamage(b.getLocation(), damage, sourceId++);
            }
            return;
        }
        for (Player ps : Bukkit.getOnlinePlayers()) {
            int tId = sourceId;
            for (Block b : chop) {
                tId++;
                if (dRadius.contains(ps.getLocation())) {
                    ps.sendBlockDamage(b.getLocation(), damage, tId);
                }
            }
        }
    }

    private void zblockDamage(Player p, @Nonnull Tree tree) {
        float damage = (float) tree.made / tree.total;
        int viewDistance = 10;
        int sourceId = 10;
        for (Player viewer : p.getWorld().getPlayers()) {
            for (Block b : tree.root) {
                Location loc = b.getLocation();
                if (viewer.getLocation().distance(loc) <= viewDistance) {
                    p.sendBlockDamage(loc, damage, sourceId++);
                } else {
                    break;
                }
            }
        }
    }

    private int itemDurability(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();
        // Remaining uses are max durability minus damage, so 250 minus 200 gives 50.
        return item.getType().getMaxDurability() - ((Damageable)item.getItemMeta()).getDamage();
    }
}
