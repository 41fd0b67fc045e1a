/*
 * Routes the plugin's eight player commands through one executor. The constructor binds each
 * command name to this object, onCommand rejects senders that aren't players and dispatches by the
 * registered name, and each handler checks its own permission before doing anything. Handlers that
 * change claims call the claims manager, which returns CompletableFutures; their callbacks move
 * back to the main server thread through the scheduler before messaging the player or playing
 * sounds. Abandoning a claim uses a per-player timestamp map as a two-step confirmation, and
 * player names are turned into UUIDs through the server's cache of players it has seen.
 */
package com.lormevel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as both executor and tab completer for every command it binds, and it
 * reaches config, messages and managers only through the plugin reference.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    private final LormeVelPlugin plugin;
    /**
     * Holds the epoch-millisecond time of each player's pending /abandonclaim request; an entry
     * exists only between the first call and either the confirming call or the delayed cleanup
     * task.
     */
    private final Map<UUID, Long> confirmationCooldowns = new ConcurrentHashMap<>();
    private static final long CONFIRMATION_COOLDOWN_MS = 10000; // 10 seconds

    public CommandHandler(LormeVelPlugin plugin) {
        this.plugin = plugin;
        // getCommand returns null for a command missing from the plugin descriptor, and
        // requireNonNull turns that into a NullPointerException thrown from this constructor
        // rather than a command left silently unbound.
        Objects.requireNonNull(plugin.getCommand("claim")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("claim")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("abandonclaim")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("abandonclaim")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("trust")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("trust")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("untrust")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("untrust")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("claimlist")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("claimlist")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("claiminfo")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("claiminfo")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("claimtool")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("claimtool")).setTabCompleter(this);
        Objects.requireNonNull(plugin.getCommand("claimadmin")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("claimadmin")).setTabCompleter(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Console and command-block senders get an error, but true is returned so Bukkit doesn't
        // also print the command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players.", NamedTextColor.RED));
            return true;
        }

        // Switching on the command's registered name rather than the typed label lets aliases
        // reach the same handler; an unknown name returns false, which makes Bukkit show usage.
        return switch (command.getName()) {
            case "claim" -> handleClaim(player, args);
            case "abandonclaim" -> handleAbandonClaim(player, args);
            case "trust" -> handleTrust(player, args);
            case "untrust" -> handleUntrust(player, args);
            case "claimlist" -> handleClaimList(player, args);
            case "claiminfo" -> handleClaimInfo(player, args);
            case "claimtool" -> handleClaimTool(player, args);
            case "claimadmin" -> handleClaimAdmin(player, args);
            default -> false;
        };
    }

    /**
     * Creates a claim from the player's selection, or resizes an overlapping claim the player
     * already owns, after checking the chunk and claim-count limits from config.
     */
    private boolean handleClaim(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.claim")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        // A missing or incomplete selection stops here, before any limits are computed.
        SelectionManager.Selection sel = plugin.getSelectionManager().getSelection(player);
        if (sel == null || !sel.isComplete()) {
            player.sendMessage(Component.text("You need to select an area first with the claim tool!", NamedTextColor.RED));
            return true;
        }

        // The claim is created in player.getWorld(), so a selection made in another world must not
        // be applied here.
        if (!sel.worldMatches(player.getWorld())) {
            player.sendMessage(plugin.parseMessage("claim-world-mismatch"));
            return true;
        }

        int minX = sel.getMinX();
        int minZ = sel.getMinZ();
        int maxX = sel.getMaxX();
        int maxZ = sel.getMaxZ();

        UUID owner = player.getUniqueId();

        // An overlapping claim of the same owner means this is a resize
        Claim resizeTarget = plugin.getClaimsManager().findOverlappingClaim(player.getWorld(), minX, minZ, maxX, maxZ, owner);
        // A non-null result means this player already owns an overlapping claim; its chunks are
        // then replaced rather than added, and the claim-count limit is skipped.
        boolean resizing = resizeTarget != null;
        
        // Check limits
        int currentChunks = plugin.getClaimsManager().getTotalChunksOwned(owner);
        int currentClaims = plugin.getClaimsManager().getClaimCount(owner);
        int newChunks = sel.getChunkCount();
        // Defaults of 100 chunks and 10 claims apply when these config keys are absent.
        int maxChunks = plugin.getConfig().getInt("claims.max-claimed-chunks", 100);
        int maxClaims = plugin.getConfig().getInt("claims.max-claims", 10);
        
        // Example: an owner with 40 chunks resizing a 12-chunk claim to 20 chunks gets 40 - 12 +
        // 20 = 48, while a new 20-chunk claim would give 40 + 20 = 60.
        int chunksAfter = resizing ? (currentChunks - resizeTarget.getChunkCount() + newChunks) : currentChunks + newChunks;
        
        if (chunksAfter > maxChunks) {
            player.sendMessage(plugin.parseMessage("claim-max-chunks", "max", maxChunks));
            return true;
        }
        
        // Only a new claim raises the count, so with a maximum of 10 a player holding 10 claims
        // can still resize one but can't create another.
        if (!resizing && currentClaims >= maxClaims) {
            player.sendMessage(plugin.parseMessage("claim-max-claims", "max", maxClaims));
            return true;
        }
        
        // createClaim itself reports CREATED, RESIZED, OVERLAP or FAILURE and completes later, so
        // the command returns true right away and the outcome is shown when the future finishes.
        plugin.getClaimsManager().createClaim(player.getWorld(), minX, minZ, maxX, maxZ, owner).thenAccept(result -> {
            // The future may complete off the main thread, so messages, sounds and selection
            // changes are deferred to a main-thread task through runTask.
            Bukkit.getScheduler().runTask(plugin, () -> {
                switch (result) {
                    case CREATED -> {
                        player.sendMessage(plugin.parseMessage("claim-created"));
                        player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 1f, 1f);
                        // The selection is cleared only on success, so after an overlap or error
                        // the player can adjust it and try again.
                        plugin.getSelectionManager().clearSelection(player);
                    }
                    case RESIZED -> {
                        player.sendMessage(plugin.parseMessage("claim-resized"));
                        player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 1f, 1f);
                        plugin.getSelectionManager().clearSelection(player);
                    }
                    case OVERLAP -> player.sendMessage(plugin.parseMessage("claim-overlap"));
                    case FAILURE -> player.sendMessage(plugin.parseMessage("claim-error"));
                    // Any other result value sends nothing.
                    default -> {
                    }
                }
            });
        });

        return true;
    }

    /**
     * Deletes the claim the player stands in, but only when the owner repeats the command within
     * the confirmation window.
     */
    private boolean handleAbandonClaim(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.abandonclaim")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        // The claim is found from the player's current position, so the player must stand inside
        // the claim to abandon it.
        Claim claim = plugin.getClaimsManager().getClaimAt(player.getLocation());
        if (claim == null) {
            player.sendMessage(plugin.parseMessage("not-in-claim"));
            return true;
        }

        if (!claim.isOwner(player.getUniqueId())) {
            player.sendMessage(plugin.parseMessage("not-owner"));
            return true;
        }

        UUID playerId = player.getUniqueId();
        long now = System.currentTimeMillis();
        Long lastClick = confirmationCooldowns.get(playerId);

        // Example: a first call at t=0 stores 0; a call at t=4000 ms is within 10000 ms and
        // deletes; a call at t=12000 ms counts as a new first call.
        if (lastClick != null && now - lastClick < CONFIRMATION_COOLDOWN_MS) {
            // Second confirmation
            confirmationCooldowns.remove(playerId);
            // The entry is removed before the deletion starts, so a further call begins a new
            // confirmation instead of deleting again.
            plugin.getClaimsManager().deleteClaim(claim.getId()).thenAccept(success -> {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (success) {
                        player.sendMessage(plugin.parseMessage("claim-abandoned"));
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_BREAK, 1f, 1f);
                    } else {
                        player.sendMessage(plugin.parseMessage("claim-error"));
                    }
                });
            });
        } else {
            // First confirmation
            confirmationCooldowns.put(playerId, now);
            player.sendMessage(plugin.parseMessage("confirmation-required"));
            
            // Clean up cooldown after timeout
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Drops this call's timestamp once the window has passed, so the map doesn't keep
                // entries for players who never confirm; a later request's entry stays.
                confirmationCooldowns.remove(playerId, now);
            }, 200L); // 10 seconds
        }

        return true;
    }

    /**
     * Checks run in order: permission, argument, name lookup, claim at the player's location,
     * ownership, then existing trust; the first check that fails sends its message and stops.
     */
    private boolean handleTrust(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.trust")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(Component.text("Usage: /trust <player>", NamedTextColor.RED));
            return true;
        }
        
        UUID target = resolvePlayerUuid(args[0]);
        if (target == null) {
            player.sendMessage(Component.text("Player not found!", NamedTextColor.RED));
            return true;
        }

        Claim claim = plugin.getClaimsManager().getClaimAt(player.getLocation());
        if (claim == null) {
            player.sendMessage(plugin.parseMessage("not-in-claim"));
            return true;
        }

        if (!claim.isOwner(player.getUniqueId())) {
            player.sendMessage(plugin.parseMessage("not-owner"));
            return true;
        }

        // Checking here avoids calling addTrust for a UUID that is already trusted and gives a
        // distinct message.
        if (claim.isTrusted(target)) {
            player.sendMessage(plugin.parseMessage("trust-already", "player", args[0]));
            return true;
        }

        plugin.getClaimsManager().addTrust(claim.getId(), target).thenAccept(success -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (success) {
                    // The name is echoed as typed, not as the resolved profile name.
                    player.sendMessage(plugin.parseMessage("trust-added", "player", args[0]));
                } else {
                    player.sendMessage(plugin.parseMessage("claim-error"));
                }
            });
        });

        return true;
    }

    /**
     * Mirrors handleTrust but requires the target to be trusted already, then removes them through
     * removeTrust.
     */
    private boolean handleUntrust(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.untrust")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(Component.text("Usage: /untrust <player>", NamedTextColor.RED));
            return true;
        }
        
        UUID target = resolvePlayerUuid(args[0]);
        if (target == null) {
            player.sendMessage(Component.text("Player not found!", NamedTextColor.RED));
            return true;
        }

        Claim claim = plugin.getClaimsManager().getClaimAt(player.getLocation());
        if (claim == null) {
            player.sendMessage(plugin.parseMessage("not-in-claim"));
            return true;
        }

        if (!claim.isOwner(player.getUniqueId())) {
            player.sendMessage(plugin.parseMessage("not-owner"));
            return true;
        }

        if (!claim.isTrusted(target)) {
            player.sendMessage(plugin.parseMessage("trust-not-found", "player", args[0]));
            return true;
        }

        plugin.getClaimsManager().removeTrust(claim.getId(), target).thenAccept(success -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (success) {
                    player.sendMessage(plugin.parseMessage("trust-removed", "player", args[0]));
                } else {
                    player.sendMessage(plugin.parseMessage("claim-error"));
                }
            });
        });

        return true;
    }

    private boolean handleClaimList(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.claimlist")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        UUID targetUuid = player.getUniqueId();
        String targetName = player.getName();

        // Listing another player's claims needs lormevel.admin; without it, the argument is
        // ignored and the sender's own claims are listed.
        if (args.length > 0 && player.hasPermission("lormevel.admin")) {
            UUID other = resolvePlayerUuid(args[0]);
            if (other != null) {
                targetUuid = other;
                targetName = args[0];
            }
        }

        // The claim list is read synchronously from the claims manager, unlike the create and
        // delete calls, which return futures.
        var claims = plugin.getClaimsManager().getClaimsByOwner(targetUuid);

        if (claims.isEmpty()) {
            player.sendMessage(plugin.parseMessage("claim-list-empty"));
            return true;
        }

        player.sendMessage(plugin.parseMessage("claim-list-header"));
        
        // MiniMessage template for each entry
        String entryTemplate = plugin.getMessagesConfig().getString("messages.claim-list-entry", 
                "<yellow>ID <id>:</yellow> [<minX>, <minZ>] to [<maxX>, <maxZ>] in <world>");
        
        // Placeholders are filled by plain string replacement before MiniMessage parsing; for
        // example, a claim with id 3 turns "ID <id>:" into "ID 3:", and each claim becomes a
        // separate chat message.
        for (Claim claim : claims) {
            String entry = entryTemplate
                    .replace("<id>", String.valueOf(claim.getId()))
                    .replace("<minX>", String.valueOf(claim.getMinX()))
                    .replace("<minZ>", String.valueOf(claim.getMinZ()))
                    .replace("<maxX>", String.valueOf(claim.getMaxX()))
                    .replace("<maxZ>", String.valueOf(claim.getMaxZ()))
                    .replace("<world>", claim.getWorldName());
            
            player.sendMessage(plugin.getMiniMessage().deserialize(entry));
        }

        return true;
    }

    /**
     * Shows the owner, bounds and trusted names for the claim at the player's location; any player
     * with the permission can view any claim, not only their own.
     */
    private boolean handleClaimInfo(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.claiminfo")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        Claim claim = plugin.getClaimsManager().getClaimAt(player.getLocation());
        if (claim == null) {
            player.sendMessage(plugin.parseMessage("not-in-claim"));
            return true;
        }

        // Use OfflinePlayer for names
        String ownerName = Bukkit.getOfflinePlayer(claim.getOwnerUuid()).getName();
        // OfflinePlayer.getName returns null for a UUID the server has no name for, so a fixed
        // fallback name is shown.
        if (ownerName == null) ownerName = "Unknown";
        
        // Build trusted list with OfflinePlayer names
        StringBuilder trustedList = new StringBuilder();
        // Trusted players whose name can't be found are left out rather than shown as UUIDs, and a
        // comma is added only when a name is already in the list.
        for (UUID uuid : claim.getTrustedPlayers()) {
            String name = Bukkit.getOfflinePlayer(uuid).getName();
            if (name != null) {
                if (trustedList.length() > 0) {
                    trustedList.append(", ");
                }
                trustedList.append(name);
            }
        }
        
        // An empty list, including one where no name resolved, shows None.
        String trustedStr = trustedList.length() > 0 ? trustedList.toString() : "None";

        // Use MiniMessage template
        String template = plugin.getMessagesConfig().getString("messages.claim-info", 
                "<gold>=== Claim Info ===\n<yellow>Owner:</yellow> <owner>\n<yellow>Bounds:</yellow> [<minX>, <minZ>] to [<maxX>, <maxZ>]\n<yellow>Trusted:</yellow> <trusted>");
        
        template = template
                .replace("<owner>", ownerName)
                .replace("<minX>", String.valueOf(claim.getMinX()))
                .replace("<minZ>", String.valueOf(claim.getMinZ()))
                .replace("<maxX>", String.valueOf(claim.getMaxX()))
                .replace("<maxZ>", String.valueOf(claim.getMaxZ()))
                .replace("<trusted>", trustedStr);
        
        player.sendMessage(plugin.getMiniMessage().deserialize(template));

        return true;
    }

    private boolean handleClaimTool(Player player, String[] args) {
        if (!player.hasPermission("lormevel.command.claimtool")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        // Give claim tool from config
        ItemStack tool = new ItemStack(plugin.getClaimToolMaterial());
        // addItem returns the stacks that didn't fit; a non-empty map means the inventory was
        // full, so the tool is dropped at the player's location instead.
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(tool);
        if (!leftovers.isEmpty()) {
            player.getWorld().dropItemNaturally(player.getLocation(), tool);
        }

        player.sendMessage(plugin.parseMessage("claim-tool-given"));
        return true;
    }

    private boolean handleClaimAdmin(Player player, String[] args) {
        // Both the command permission and lormevel.admin are required; lacking either gives the
        // same no-permission message.
        if (!player.hasPermission("lormevel.command.claimadmin") || !player.hasPermission("lormevel.admin")) {
            player.sendMessage(plugin.parseMessage("no-permission"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(Component.text("Usage: /claimadmin <reload|delete|purge> [args]", NamedTextColor.RED));
            return true;
        }

        // Subcommands are matched case-insensitively, and every branch yields true, so Bukkit
        // never prints usage text for this command.
        return switch (args[0].toLowerCase()) {
            case "reload" -> {
                // reloadConfigs also resets the cached tool material and particle type, so their
                // next lookup reads the new config.
                plugin.reloadConfigs();
                player.sendMessage(plugin.parseMessage("reload-complete"));
                yield true;
            }
            case "delete" -> {
                if (args.length < 2) {
                    player.sendMessage(Component.text("Usage: /claimadmin delete <id>", NamedTextColor.RED));
                    yield true;
                }
                try {
                    // A non-numeric id throws NumberFormatException before any deletion starts;
                    // for example, "12" deletes claim 12 and "abc" gets the invalid-id message.
                    int claimId = Integer.parseInt(args[1]);
                    // Admin deletion skips the location, ownership and confirmation checks of
                    // /abandonclaim and works by id from anywhere; a false result is reported as a
                    // missing claim.
                    plugin.getClaimsManager().deleteClaim(claimId).thenAccept(success -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            if (success) {
                                player.sendMessage(plugin.parseMessage("claim-deleted"));
                            } else {
                                player.sendMessage(Component.text("Claim not found!", NamedTextColor.RED));
                            }
                        });
                    });
                } catch (NumberFormatException e) {
                    player.sendMessage(Component.text("Invalid claim ID!", NamedTextColor.RED));
                }
                yield true;
            }
            case "purge" -> {
                if (args.length < 2) {
                    player.sendMessage(Component.text("Usage: /claimadmin purge <player>", NamedTextColor.RED));
                    yield true;
                }
                UUID target = resolvePlayerUuid(args[1]);
                if (target == null) {
                    player.sendMessage(Component.text("Player not found!", NamedTextColor.RED));
                    yield true;
                }
                
                // Delete all claims owned by the target player
                var claims = plugin.getClaimsManager().getClaimsByOwner(target);
                // With no claims to delete, the purged message is sent at once instead of waiting
                // on futures.
                if (claims.isEmpty()) {
                    player.sendMessage(plugin.parseMessage("player-purged", "player", args[1]));
                    yield true;
                }
                
                // Delete all claims and wait for completion
                var deletions = claims.stream()
                        .map(claim -> plugin.getClaimsManager().deleteClaim(claim.getId()))
                        .toArray(CompletableFuture[]::new);
                
                // allOf completes only after every deletion future has completed, so the single
                // confirmation follows the last one and is sent on the main thread.
                CompletableFuture.allOf(deletions).thenRun(() -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage(plugin.parseMessage("player-purged", "player", args[1]));
                    });
                });
                yield true;
            }
            default -> {
                player.sendMessage(Component.text("Unknown subcommand!", NamedTextColor.RED));
                yield true;
            }
        };
    }

    /**
     * Resolve a player UUID by name, supporting both online and offline players
     */
    private UUID resolvePlayerUuid(String name) {
        // The server's cache of players it has seen answers, online or not, without a profile
        // lookup; a name it has never seen gives null.
        OfflinePlayer target = Bukkit.getOfflinePlayerIfCached(name);
        return target != null ? target.getUniqueId() : null;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument of /claimadmin gets fixed suggestions; returning null everywhere
        // else lets Bukkit fall back to suggesting online player names.
        if (args.length == 1 && command.getName().equals("claimadmin")) {
            return Arrays.asList("reload", "delete", "purge");
        }
        return null;
    }
}
