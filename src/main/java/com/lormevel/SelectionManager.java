/*
 * Keeps one two-corner selection per player in memory, keyed by player UUID in a concurrent map.
 * Corners are boxed so an unset corner is null, and Selection derives bounds and an inclusive cell
 * count from them.
 */
package com.lormevel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class SelectionManager {

    private final Map<UUID, Selection> selections = new ConcurrentHashMap<>();

    public void setFirstCorner(Player player, World world, int x, int z) {
        // The first corner records its world; a second corner in another world clears it, so a
        // selection across worlds matches none.
        Selection sel = selections.computeIfAbsent(player.getUniqueId(), k -> new Selection());
        sel.worldUuid = world.getUID();
        sel.firstX = x;
        sel.firstZ = z;
    }

    public void setSecondCorner(Player player, World world, int x, int z) {
        Selection sel = selections.computeIfAbsent(player.getUniqueId(), k -> new Selection());
        // Setting the second corner first leaves the world null, and a later setFirstCorner
        // records its own world without comparing, so the world check relies on first-then-second
        // order.
        if (!world.getUID().equals(sel.worldUuid)) sel.worldUuid = null;
        sel.secondX = x;
        sel.secondZ = z;
    }

    public Selection getSelection(Player player) {
        return selections.get(player.getUniqueId());
    }

    public void clearSelection(Player player) {
        selections.remove(player.getUniqueId());
    }

    public static class Selection {
        public UUID worldUuid;
        public Integer firstX;
        public Integer firstZ;
        public Integer secondX;
        public Integer secondZ;

        public boolean isComplete() {
            // Only X is tested because each setter fills X and Z together.
            return firstX != null && secondX != null;
        }

        public boolean worldMatches(World world) {
            return worldUuid != null && worldUuid.equals(world.getUID());
        }

        /**
         * Callers must check isComplete first; unboxing an unset corner throws
         * NullPointerException.
         */
        public int getMinX() {
            return Math.min(firstX, secondX);
        }

        public int getMinZ() {
            return Math.min(firstZ, secondZ);
        }

        public int getMaxX() {
            return Math.max(firstX, secondX);
        }

        public int getMaxZ() {
            return Math.max(firstZ, secondZ);
        }

        public int getChunkCount() {
            if (!isComplete()) return 0;
            // Both edges are inclusive: corners (2,5) and (-1,7) give (2+1+1) * (7-5+1) = 4 * 3 =
            // 12.
            return (getMaxX() - getMinX() + 1) * (getMaxZ() - getMinZ() + 1);
        }
    }
}
