/*
 * Enforces chunk claims by cancelling Bukkit events that a player who is not trusted in a claim
 * would cause at a claimed spot: breaking, placing, using listed blocks, hurting frames, stands
 * and tamed animals, buckets, ignition and explosions. Each player handler first lets admins
 * through via shouldBypass, then hands the location and a cancel callback to checkProtection.
 * checkProtection asks isProtected and runs the callback only when the claim there does not trust
 * the player. Explosion handlers call isProtected with no player and cancel the whole blast if any
 * affected block is claimed, while a move handler shows an action-bar notice when a non-owner
 * enters a claimed chunk.
 */
package com.lormevel;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Holds the plugin, used for claims, config and messages, plus a fixed material set that decides
 * which clicked or stepped-on blocks need a claim check.
 */
public class ProtectionListener implements Listener {

    private final LormeVelPlugin plugin;
    /**
     * Used only by onPlayerInteract; it is filled once in the constructor and only read
     * afterwards, so breaking and placing are checked for every material regardless of this set.
     */
    private final Set<Material> protectedBlocks;

    public ProtectionListener(LormeVelPlugin plugin) {
        this.plugin = plugin;
        // The set must exist before initializeProtectedBlocks adds to it.
        this.protectedBlocks = EnumSet.noneOf(Material.class);
        initializeProtectedBlocks();
    }

    /**
     * Adds fixed materials group by group, then scans every Material name; adding a material that
     * is already present leaves the EnumSet unchanged, so overlaps between the groups and the scan
     * do no harm.
     */
    private void initializeProtectedBlocks() {
        // Containers
        protectedBlocks.add(Material.CHEST);
        protectedBlocks.add(Material.TRAPPED_CHEST);
        protectedBlocks.add(Material.ENDER_CHEST);
        protectedBlocks.add(Material.BARREL);
        protectedBlocks.add(Material.SHULKER_BOX);
        protectedBlocks.add(Material.BLACK_SHULKER_BOX);
        protectedBlocks.add(Material.BLUE_SHULKER_BOX);
        protectedBlocks.add(Material.BROWN_SHULKER_BOX);
        protectedBlocks.add(Material.CYAN_SHULKER_BOX);
        protectedBlocks.add(Material.GRAY_SHULKER_BOX);
        protectedBlocks.add(Material.GREEN_SHULKER_BOX);
        protectedBlocks.add(Material.LIGHT_BLUE_SHULKER_BOX);
        protectedBlocks.add(Material.LIGHT_GRAY_SHULKER_BOX);
        protectedBlocks.add(Material.LIME_SHULKER_BOX);
        protectedBlocks.add(Material.MAGENTA_SHULKER_BOX);
        protectedBlocks.add(Material.ORANGE_SHULKER_BOX);
        protectedBlocks.add(Material.PINK_SHULKER_BOX);
        protectedBlocks.add(Material.PURPLE_SHULKER_BOX);
        protectedBlocks.add(Material.RED_SHULKER_BOX);
        protectedBlocks.add(Material.WHITE_SHULKER_BOX);
        protectedBlocks.add(Material.YELLOW_SHULKER_BOX);

        // Doors
        protectedBlocks.add(Material.OAK_DOOR);
        protectedBlocks.add(Material.SPRUCE_DOOR);
        protectedBlocks.add(Material.BIRCH_DOOR);
        protectedBlocks.add(Material.JUNGLE_DOOR);
        protectedBlocks.add(Material.ACACIA_DOOR);
        protectedBlocks.add(Material.DARK_OAK_DOOR);
        protectedBlocks.add(Material.MANGROVE_DOOR);
        protectedBlocks.add(Material.CHERRY_DOOR);
        protectedBlocks.add(Material.BAMBOO_DOOR);
        protectedBlocks.add(Material.CRIMSON_DOOR);
        protectedBlocks.add(Material.WARPED_DOOR);
        protectedBlocks.add(Material.IRON_DOOR);

        // Trapdoors
        protectedBlocks.add(Material.OAK_TRAPDOOR);
        protectedBlocks.add(Material.SPRUCE_TRAPDOOR);
        protectedBlocks.add(Material.BIRCH_TRAPDOOR);
        protectedBlocks.add(Material.JUNGLE_TRAPDOOR);
        protectedBlocks.add(Material.ACACIA_TRAPDOOR);
        protectedBlocks.add(Material.DARK_OAK_TRAPDOOR);
        protectedBlocks.add(Material.MANGROVE_TRAPDOOR);
        protectedBlocks.add(Material.CHERRY_TRAPDOOR);
        protectedBlocks.add(Material.BAMBOO_TRAPDOOR);
        protectedBlocks.add(Material.CRIMSON_TRAPDOOR);
        protectedBlocks.add(Material.WARPED_TRAPDOOR);
        protectedBlocks.add(Material.IRON_TRAPDOOR);

        // Fence gates
        protectedBlocks.add(Material.OAK_FENCE_GATE);
        protectedBlocks.add(Material.SPRUCE_FENCE_GATE);
        protectedBlocks.add(Material.BIRCH_FENCE_GATE);
        protectedBlocks.add(Material.JUNGLE_FENCE_GATE);
        protectedBlocks.add(Material.ACACIA_FENCE_GATE);
        protectedBlocks.add(Material.DARK_OAK_FENCE_GATE);
        protectedBlocks.add(Material.MANGROVE_FENCE_GATE);
        protectedBlocks.add(Material.CHERRY_FENCE_GATE);
        protectedBlocks.add(Material.BAMBOO_FENCE_GATE);
        protectedBlocks.add(Material.CRIMSON_FENCE_GATE);
        protectedBlocks.add(Material.WARPED_FENCE_GATE);

        // Lever and buttons
        protectedBlocks.add(Material.LEVER);
        protectedBlocks.add(Material.STONE_BUTTON);
        protectedBlocks.add(Material.OAK_BUTTON);
        protectedBlocks.add(Material.SPRUCE_BUTTON);
        protectedBlocks.add(Material.BIRCH_BUTTON);
        protectedBlocks.add(Material.JUNGLE_BUTTON);
        protectedBlocks.add(Material.ACACIA_BUTTON);
        protectedBlocks.add(Material.DARK_OAK_BUTTON);
        protectedBlocks.add(Material.MANGROVE_BUTTON);
        protectedBlocks.add(Material.CHERRY_BUTTON);
        protectedBlocks.add(Material.BAMBOO_BUTTON);
        protectedBlocks.add(Material.CRIMSON_BUTTON);
        protectedBlocks.add(Material.WARPED_BUTTON);
        protectedBlocks.add(Material.POLISHED_BLACKSTONE_BUTTON);

        // Pressure Plates
        protectedBlocks.add(Material.STONE_PRESSURE_PLATE);
        protectedBlocks.add(Material.OAK_PRESSURE_PLATE);
        protectedBlocks.add(Material.SPRUCE_PRESSURE_PLATE);
        protectedBlocks.add(Material.BIRCH_PRESSURE_PLATE);
        protectedBlocks.add(Material.JUNGLE_PRESSURE_PLATE);
        protectedBlocks.add(Material.ACACIA_PRESSURE_PLATE);
        protectedBlocks.add(Material.DARK_OAK_PRESSURE_PLATE);
        protectedBlocks.add(Material.MANGROVE_PRESSURE_PLATE);
        protectedBlocks.add(Material.CHERRY_PRESSURE_PLATE);
        protectedBlocks.add(Material.BAMBOO_PRESSURE_PLATE);
        protectedBlocks.add(Material.CRIMSON_PRESSURE_PLATE);
        protectedBlocks.add(Material.WARPED_PRESSURE_PLATE);
        protectedBlocks.add(Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
        protectedBlocks.add(Material.LIGHT_WEIGHTED_PRESSURE_PLATE);
        protectedBlocks.add(Material.POLISHED_BLACKSTONE_PRESSURE_PLATE);

        // Redstone and other interactive blocks
        protectedBlocks.add(Material.COPPER_GRATE);
        protectedBlocks.add(Material.REPEATER);
        protectedBlocks.add(Material.COMPARATOR);
        protectedBlocks.add(Material.NOTE_BLOCK);
        protectedBlocks.add(Material.JUKEBOX);

        // Functional blocks
        protectedBlocks.add(Material.CAKE);
        protectedBlocks.add(Material.DRAGON_EGG);
        protectedBlocks.add(Material.ENCHANTING_TABLE);
        protectedBlocks.add(Material.END_PORTAL_FRAME);
        protectedBlocks.add(Material.RESPAWN_ANCHOR);
        protectedBlocks.add(Material.CAULDRON);
        protectedBlocks.add(Material.WATER_CAULDRON);
        protectedBlocks.add(Material.LAVA_CAULDRON);
        protectedBlocks.add(Material.POWDER_SNOW_CAULDRON);
        protectedBlocks.add(Material.COMPOSTER);
        protectedBlocks.add(Material.BEE_NEST);
        protectedBlocks.add(Material.BEEHIVE);
        protectedBlocks.add(Material.FLOWER_POT);

        // Job blocks (villager workstations)
        protectedBlocks.add(Material.LECTERN);
        protectedBlocks.add(Material.GRINDSTONE);
        protectedBlocks.add(Material.STONECUTTER);
        protectedBlocks.add(Material.LOOM);
        protectedBlocks.add(Material.CARTOGRAPHY_TABLE);
        protectedBlocks.add(Material.FLETCHING_TABLE);
        protectedBlocks.add(Material.SMITHING_TABLE);

        // Other functional blocks
        protectedBlocks.add(Material.CAMPFIRE);
        protectedBlocks.add(Material.SOUL_CAMPFIRE);
        protectedBlocks.add(Material.ANVIL);
        protectedBlocks.add(Material.CHIPPED_ANVIL);
        protectedBlocks.add(Material.DAMAGED_ANVIL);
        protectedBlocks.add(Material.FURNACE);
        protectedBlocks.add(Material.BLAST_FURNACE);
        protectedBlocks.add(Material.SMOKER);
        protectedBlocks.add(Material.BREWING_STAND);
        protectedBlocks.add(Material.DISPENSER);
        protectedBlocks.add(Material.DROPPER);
        protectedBlocks.add(Material.HOPPER);
        protectedBlocks.add(Material.OBSERVER);
        protectedBlocks.add(Material.CRAFTING_TABLE);
        protectedBlocks.add(Material.BELL);
        protectedBlocks.add(Material.CONDUIT);
        protectedBlocks.add(Material.CHISELED_BOOKSHELF);
        protectedBlocks.add(Material.DECORATED_POT);
        protectedBlocks.add(Material.TRIAL_SPAWNER);
        protectedBlocks.add(Material.VAULT);

        // Berry bushes
        protectedBlocks.add(Material.SWEET_BERRY_BUSH);

        // Farmland
        protectedBlocks.add(Material.FARMLAND);

        // Generic scan for signs and copper door, trapdoor and button variants
        for (Material material : Material.values()) {
            String name = material.name();
            // Matching by name text catches every material ending in _SIGN and each door, trapdoor
            // or button whose name contains the copper words, whatever prefix comes before them,
            // without listing each one.
            if (name.endsWith("_SIGN") ||
                name.contains("COPPER_DOOR") ||
                name.contains("COPPER_TRAPDOOR") ||
                name.contains("COPPER_BUTTON")) {
                protectedBlocks.add(material);
            }
        }
    }

    /**
     * LOW priority runs this before NORMAL listeners, and ignoreCancelled skips breaks that
     * another listener already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Admins skip the claim check entirely; the bypass is logged at FINE, which
        // java.util.logging hides unless the logger level is lowered.
        if (shouldBypass(event.getPlayer())) {
            logBypass(event.getPlayer(), event.getBlock().getLocation(), "BlockBreakEvent");
            return;
        }
        // Cancels the break and sends the no-permission message only when isProtected reports that
        // the player is not trusted at this block.
        checkProtection(event.getPlayer(), event.getBlock().getLocation(), () -> {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.parseMessage("no-permission"));
        });
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (shouldBypass(event.getPlayer())) {
            logBypass(event.getPlayer(), event.getBlock().getLocation(), "BlockPlaceEvent");
            return;
        }
        // Uses the location of the placed block itself, not the block it was placed against.
        checkProtection(event.getPlayer(), event.getBlock().getLocation(), () -> {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.parseMessage("no-permission"));
        });
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Check for block interaction (right-click on block) or physical (pressure plates, etc.)
        if (event.getClickedBlock() == null) return;
        // Left clicks and air clicks pass untouched because breaking is handled by onBlockBreak;
        // PHYSICAL covers stepping on plates and trampling farmland.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.PHYSICAL) return;

        Player player = event.getPlayer();
        // Bypass is tested before the material filter, so an admin interaction is logged even for
        // blocks outside the set.
        if (shouldBypass(player)) {
            logBypass(player, event.getClickedBlock().getLocation(), "PlayerInteractEvent");
            return;
        }

        Block block = event.getClickedBlock();
        Material type = block.getType();

        // Only blocks in the protectedBlocks set are checked
        if (protectedBlocks.contains(type)) {
            // Materials outside the set, such as plain stone, are never checked here even inside a
            // claim.
            checkProtection(player, block.getLocation(), () -> {
                event.setCancelled(true);
                player.sendMessage(plugin.parseMessage("no-permission"));
            });
        }
    }

    /**
     * Only frames, stands and tamed animals inside claims are guarded; any other entity may be
     * attacked freely.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        // A projectile counts as the player who shot it, so arrows and tridents are checked too.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) damager = shooter;
        // A projectile from a non-player shooter, such as a dispenser, stays the damager and
        // leaves here, as does any other non-player attacker.
        if (!(damager instanceof Player player)) return;
        if (shouldBypass(player)) {
            logBypass(player, event.getEntity().getLocation(), "EntityDamageByEntityEvent");
            return;
        }

        Entity entity = event.getEntity();
        // Frames and stands are always checked; a listed animal counts only when it implements
        // Tameable and reports isTamed, so a listed type that is not Tameable yields false, as
        // does every type outside the list.
        boolean shouldProtect = switch (entity.getType()) {
            // Frames and stands (including glow variant)
            case ITEM_FRAME, GLOW_ITEM_FRAME, ARMOR_STAND -> true;
            // Animals, protected only when tamed
            case WOLF, CAT, PARROT, HORSE, DONKEY, MULE, SKELETON_HORSE,
                 ZOMBIE_HORSE, LLAMA, TRADER_LLAMA, CAMEL, ALLAY,
                 AXOLOTL, GOAT, FROG, SNIFFER, PIG, COW, SHEEP, CHICKEN,
                 SQUID, GLOW_SQUID, BEE, RABBIT, TURTLE, DOLPHIN,
                 OCELOT, STRIDER, HOGLIN -> entity instanceof Tameable tameable && tameable.isTamed();
            default -> false;
        };

        if (shouldProtect) {
            // The entity's location is checked, not the attacker's, so a player standing outside a
            // claim still cannot hurt a tamed animal standing inside it.
            checkProtection(player, entity.getLocation(), () -> {
                event.setCancelled(true);
                player.sendMessage(plugin.parseMessage("no-permission"));
            });
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        // Bucket use is blocked silently, with no message, and admin bypass here is not logged.
        if (shouldBypass(player)) return;
        checkProtection(player, event.getBlock().getLocation(), () -> event.setCancelled(true));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        if (shouldBypass(player)) return;
        // Uses the block where the liquid ends up rather than the clicked block.
        checkProtection(player, event.getBlock().getLocation(), () -> event.setCancelled(true));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        if (shouldBypass(player)) return;

        Entity entity = event.getRightClicked();
        // Only stands and frames are checked, so right-clicking other entities, such as villagers,
        // is allowed.
        if (entity instanceof ArmorStand || entity instanceof ItemFrame || entity instanceof GlowItemFrame) {
            checkProtection(player, entity.getLocation(), () -> event.setCancelled(true));
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockIgnite(BlockIgniteEvent event) {
        Player player = event.getPlayer();
        // Bukkit gives no player for ignitions like fire spread or lava, so only player-caused
        // ignitions reach the claim check.
        if (player == null || shouldBypass(player)) return;

        checkProtection(player, event.getBlock().getLocation(), () -> event.setCancelled(true));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // One claimed block anywhere in the blast cancels the entire explosion, which also spares
        // the unclaimed blocks in it; the first hit ends the loop.
        for (Block block : event.blockList()) {
            if (isProtected(block.getLocation(), null)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // The source block is checked, then every block in the blast list, as for entities.
        if (isProtected(event.getBlock().getLocation(), null)) {
            event.setCancelled(true);
            return;
        }
        for (Block block : event.blockList()) {
            if (isProtected(block.getLocation(), null)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Default NORMAL priority; this event is never cancelled here, only used to show a notice.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        if (to == null) return;

        Location from = event.getFrom();
        // Shifting right by 4 gives the chunk coordinate and floors negatives: x 31 gives chunk 1,
        // x 32 gives 2, x -1 gives -1; moves that keep both chunk coordinates skip the claim
        // lookup.
        if (to.getBlockX() >> 4 == from.getBlockX() >> 4 && to.getBlockZ() >> 4 == from.getBlockZ() >> 4) {
            return; // Still in same chunk
        }

        Player player = event.getPlayer();
        // Lookup is by the destination chunk, so the notice repeats at each chunk border crossed
        // inside the same foreign claim.
        Claim claim = plugin.getClaimsManager().getClaimAt(to.getWorld(),
                to.getBlockX() >> 4, to.getBlockZ() >> 4);

        // Only ownership is tested, so trusted non-owners still get the notice while owners see
        // nothing.
        if (claim != null && !claim.isOwner(player.getUniqueId())) {
            // Check if action bar is enabled
            if (plugin.getConfig().getBoolean("claims.enable-action-bar", true)) {
                String messageFormat = plugin.getConfig().getString("claims.action-bar-format", "<yellow>Now in <player>'s claim");
                String ownerName = Bukkit.getOfflinePlayer(claim.getOwnerUuid()).getName();
                // getOfflinePlayer can yield a player with no known name, hence the fallback.
                if (ownerName == null) ownerName = "Unknown";

                // The owner name is put in by plain text replacement before MiniMessage parsing,
                // so a configured format without <player> shows no name.
                player.sendActionBar(plugin.getMiniMessage().deserialize(
                        messageFormat.replace("<player>", ownerName)
                ));
            }
        }
    }

    private boolean shouldBypass(Player player) {
        // Both operator status and the lormevel.admin permission are required; either one alone
        // does not bypass.
        return player.isOp() && player.hasPermission("lormevel.admin");
    }

    private void logBypass(Player player, Location loc, String eventName) {
        plugin.getLogger().log(Level.FINE, "[LormeVel] Admin bypass: " + player.getName() + " at " +
                loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() +
                " in " + loc.getWorld().getName() + " - " + eventName);
    }

    /**
     * Shared by the player handlers: the callback holds the event-specific cancel and message and
     * runs at most once.
     */
    private void checkProtection(Player player, Location loc, Runnable onCancel) {
        if (isProtected(loc, player.getUniqueId())) {
            onCancel.run();
        }
    }

    private boolean isProtected(Location loc, UUID playerUUID) {
        // Returns false outside any claim or when the location has no world, so unclaimed land is
        // open; inside a claim, protection is the inverse of the claim's trust result.
        if (loc == null || loc.getWorld() == null) return false;

        Claim claim = plugin.getClaimsManager().getClaimAt(loc);
        if (claim == null) return false;

        return !claim.isTrusted(playerUUID); // playerUUID is null for explosions
    }
}
