/*
 * Turns right-clicks with the configured claim tool into a two-corner chunk selection stored in
 * the SelectionManager. Each click uses the chunk the player is standing in. The first click sets
 * one corner, the second sets the other and shows particles at the selection's outer corners, and
 * a third clears it so the cycle restarts. Clicks on chests, barrels and shulker boxes are let
 * through untouched.
 */
package com.lormevel;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ClaimToolListener implements Listener {

    private final LormeVelPlugin plugin;

    public ClaimToolListener(LormeVelPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical interactions fall through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_AIR) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || item.getType() != plugin.getClaimToolMaterial()) return;

        // Returning before the cancel lets a container open normally and leaves the selection
        // unchanged.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            if (isContainer(event.getClickedBlock().getType())) return;
        }

        // Cancelled so the held item's own right-click use does not also happen.
        event.setCancelled(true);

        // The corner is the player's chunk, not the clicked block's chunk. Shifting by 4 floors
        // division by 16, so block 33 gives chunk 2 and block -1 gives chunk -1.
        int chunkX = player.getLocation().getBlockX() >> 4;
        int chunkZ = player.getLocation().getBlockZ() >> 4;

        SelectionManager.Selection sel = plugin.getSelectionManager().getSelection(player);

        if (sel == null || sel.firstX == null) {
            plugin.getSelectionManager().setFirstCorner(player, player.getWorld(), chunkX, chunkZ);
            player.sendMessage(plugin.parseMessage("selection-start", "x", chunkX, "z", chunkZ));
        } else if (sel.secondX == null) {
            plugin.getSelectionManager().setSecondCorner(player, player.getWorld(), chunkX, chunkZ);
            player.sendMessage(plugin.parseMessage("selection-end", "x", chunkX, "z", chunkZ));
            spawnParticlePillars(player);
        } else {
            plugin.getSelectionManager().clearSelection(player);
            player.sendMessage(plugin.parseMessage("selection-cleared"));
        }
    }

    private boolean isContainer(Material material) {
        return switch (material) {
            case CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX, BLACK_SHULKER_BOX, BLUE_SHULKER_BOX,
                 BROWN_SHULKER_BOX, CYAN_SHULKER_BOX, GRAY_SHULKER_BOX, GREEN_SHULKER_BOX,
                 LIGHT_BLUE_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX, LIME_SHULKER_BOX, MAGENTA_SHULKER_BOX,
                 ORANGE_SHULKER_BOX, PINK_SHULKER_BOX, PURPLE_SHULKER_BOX, RED_SHULKER_BOX,
                 WHITE_SHULKER_BOX, YELLOW_SHULKER_BOX -> true;
            default -> false;
        };
    }

    private void spawnParticlePillars(Player player) {
        SelectionManager.Selection sel = plugin.getSelectionManager().getSelection(player);
        if (sel == null || !sel.isComplete()) return;

        int minX = sel.getMinX();
        int minZ = sel.getMinZ();
        int maxX = sel.getMaxX();
        int maxZ = sel.getMaxZ();

        // Chunk bounds become the block coordinates of the rectangle's outer corners: the first
        // block of the lowest chunk and the last block of the highest. For example, minX -2 gives
        // -32 and maxX 3 gives 63.
        int x1 = minX << 4;
        int z1 = minZ << 4;
        int x2 = (maxX << 4) + 15;
        int z2 = (maxZ << 4) + 15;

        // One block above the player, capped below the world's max height
        double y = player.getLocation().getY() + 1.0;
        y = Math.min(y, player.getWorld().getMaxHeight() - 1);

        Location loc1 = new Location(player.getWorld(), x1 + 0.5, y, z1 + 0.5);
        Location loc2 = new Location(player.getWorld(), x2 + 0.5, y, z2 + 0.5);

        Particle particle = plugin.getParticleType();

        // Sent to this player only, as 50 particles spread 0.3 blocks around each corner.
        player.spawnParticle(particle, loc1, 50, 0.3, 0.3, 0.3, 0.02);
        player.spawnParticle(particle, loc2, 50, 0.3, 0.3, 0.3, 0.02);
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
    }
}
