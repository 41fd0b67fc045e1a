/*
 * Serves claim reads from an in-memory ClaimsCache and performs every write against the database
 * on one background thread. The constructor loads all claims and their trusted players
 * synchronously, so lookups work as soon as it returns. Create, resize, delete and trust changes
 * each run as a task on the single-thread executor. Each task changes the database first, updates
 * the cache only when a row was affected, and completes its future with the outcome. Because tasks
 * run one at a time in submission order, each write sees the cache state left by the ones before
 * it, and shutdown drains that queue before closing the database.
 */
package com.lormevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class ClaimsManager {

    /**
     * Outcome of createClaim: a new row, a changed own claim, a conflict with existing claims, or
     * a database failure that left the cache untouched.
     */
    public enum ClaimResult {CREATED, RESIZED, OVERLAP, FAILURE}

    private final Database db;
    private final ClaimsCache cache;

    private final ExecutorService dbExecutor;

    public ClaimsManager(Database db) {
        this.db = db;
        this.cache = new ClaimsCache();
        // One daemon thread named LormeVel-DB runs all write tasks in order, so the shared
        // connection serves one task at a time. Being a daemon, it does not keep the JVM alive.
        this.dbExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "LormeVel-DB");
            t.setDaemon(true);
            return t;
        });

        // Runs on the constructing thread and finishes before any task can be queued.
        loadAllClaims();
    }

    // used once on startup

    private void loadAllClaims() {
        // The connection belongs to Database and stays open; only the statement and its result
        // sets are closed here. db.close() in shutdown closes the connection.
        Connection conn = db.getConnection();
        try (Statement stmt = conn.createStatement()) {

            // load claims
            Map<Integer, Claim> claimsMap = new HashMap<>();
            // Claims are gathered by id first so trust rows from the second query can be attached
            // before anything reaches the cache.
            try (ResultSet rs = stmt.executeQuery("SELECT * FROM claims")) {
                while (rs.next()) {
                    int id = rs.getInt("id");
                    UUID worldUuid = UUID.fromString(rs.getString("world_uuid"));
                    // Resolved once at load time; a world that is not loaded at this point is
                    // named "unknown".
                    String worldName = getWorldName(worldUuid);
                    int minX = rs.getInt("min_x");
                    int minZ = rs.getInt("min_z");
                    int maxX = rs.getInt("max_x");
                    int maxZ = rs.getInt("max_z");
                    UUID ownerUuid = UUID.fromString(rs.getString("owner_uuid"));
                    long createdAt = readCreatedAt(rs);

                    claimsMap.put(id, new Claim(id, worldUuid, worldName, minX, minZ, maxX, maxZ, ownerUuid, createdAt));
                }
            }

            // load trusts and attach to claims
            Map<Integer, Set<UUID>> trustsMap = new HashMap<>();
            try (ResultSet rs = stmt.executeQuery("SELECT claim_id, player_uuid FROM claim_trusts")) {
                while (rs.next()) {
                    int claimId = rs.getInt("claim_id");
                    UUID playerUuid = UUID.fromString(rs.getString("player_uuid"));
                    // Trust rows for an id with no matching claim are collected but never used.
                    trustsMap.computeIfAbsent(claimId, k -> new HashSet<>()).add(playerUuid);
                }
            }

            // populate cache with fully loaded claims
            for (Claim claim : claimsMap.values()) {
                // Claims without trust rows get an empty set.
                claim.setTrustedPlayers(trustsMap.getOrDefault(claim.getId(), Set.of()));
                cache.put(claim);
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "[LormeVel] Failed to load claims", e);
        }
    }

    /**
     * A null column and any read error both give 0.
     */
    private long readCreatedAt(ResultSet rs) throws SQLException {
        try {
            Timestamp ts = rs.getTimestamp("created_at");
            return ts != null ? ts.getTime() : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    private String getWorldName(UUID worldUuid) {
        World world = Bukkit.getWorld(worldUuid);
        return world != null ? world.getName() : "unknown";
    }

    // cache accessors

    public ClaimsCache getCache() {
        return cache;
    }

    public Claim getClaimAt(World world, int chunkX, int chunkZ) {
        return cache.getClaimAt(world, chunkX, chunkZ);
    }

    public Claim getClaimAt(Location loc) {
        return cache.getClaimAt(loc);
    }

    public Claim getClaimById(int id) {
        return cache.getClaimById(id);
    }

    public List<Claim> getClaimsByOwner(UUID ownerUuid) {
        return cache.getClaimsByOwner(ownerUuid);
    }

    public int getTotalChunksOwned(UUID ownerUuid) {
        return cache.getTotalChunksOwned(ownerUuid);
    }

    public int getClaimCount(UUID ownerUuid) {
        return cache.getClaimCount(ownerUuid);
    }

    /**
     * Returns the first claim in the rectangle owned by ownerUuid, skipping other owners' claims,
     * or null if there is none.
     */
    public Claim findOverlappingClaim(World world, int minX, int minZ, int maxX, int maxZ, UUID ownerUuid) {
        for (Claim claim : cache.getOverlapping(world, minX, minZ, maxX, maxZ)) {
            if (claim.getOwnerUuid().equals(ownerUuid)) return claim;
        }
        return null;
    }

    // db operations, run async on the db executor

    public CompletableFuture<ClaimResult> createClaim(World world, int minX, int minZ, int maxX, int maxZ, UUID ownerUuid) {
        // The overlap check runs inside the task, after earlier queued writes have updated the
        // cache. A second create over the same area therefore sees the claim the first one made.
        return CompletableFuture.supplyAsync(() -> {
            // overlap check against the cache
            List<Claim> overlapping = cache.getOverlapping(world, minX, minZ, maxX, maxZ);
            // For example, a selection touching two claims is refused even when both belong to
            // this owner.
            if (overlapping.size() > 1) {
                // means we overlap multiple claims
                return ClaimResult.OVERLAP;
            }

            Claim own = null;
            // With at most one claim found, there are three cases: this owner's claim is resized,
            // another owner's claim means OVERLAP, and no claim leads to an insert.
            for (Claim claim : overlapping) {
                if (claim.getOwnerUuid().equals(ownerUuid)) {
                    own = claim;
                    break;
                } else {
                    // we touch another person's claim
                    return ClaimResult.OVERLAP;
                }
            }

            Connection conn = db.getConnection();
            try {
                if (own == null) {
                    String sql = "INSERT INTO claims (world_uuid, min_x, min_z, max_x, max_z, owner_uuid, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)";
                    // RETURN_GENERATED_KEYS lets the new row's id become the cached claim's id.
                    try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                        stmt.setString(1, world.getUID().toString());
                        stmt.setInt(2, minX);
                        stmt.setInt(3, minZ);
                        stmt.setInt(4, maxX);
                        stmt.setInt(5, maxZ);
                        stmt.setString(6, ownerUuid.toString());
                        stmt.setLong(7, System.currentTimeMillis());

                        if (stmt.executeUpdate() > 0) {
                            try (ResultSet keys = stmt.getGeneratedKeys()) {
                                if (keys.next()) {
                                    Claim claim = new Claim(
                                            keys.getInt(1), world.getUID(), world.getName(),
                                            minX, minZ, maxX, maxZ, ownerUuid, System.currentTimeMillis()
                                    );
                                    // The cache gets the claim only after both the insert and its
                                    // key read succeed.
                                    cache.put(claim);
                                    return ClaimResult.CREATED;
                                }
                            }
                        }
                    }
                } else {
                    // just resize
                    String sql = "UPDATE claims SET min_x = ?, min_z = ?, max_x = ?, max_z = ? WHERE id = ?";
                    // The claim's bounds are replaced, not merged. An own claim spanning x 0..2
                    // and a selection of x 2..5 leave a claim of x 2..5, freeing chunks 0 and 1.
                    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                        stmt.setInt(1, minX);
                        stmt.setInt(2, minZ);
                        stmt.setInt(3, maxX);
                        stmt.setInt(4, maxZ);
                        stmt.setInt(5, own.getId());

                        if (stmt.executeUpdate() > 0) {
                            // Cache keys move only after the row update has succeeded.
                            cache.resize(own, minX, minZ, maxX, maxZ);
                            return ClaimResult.RESIZED;
                        }
                    }
                }
            } catch (SQLException e) {
                Bukkit.getLogger().log(Level.SEVERE, "[LormeVel] Failed to create claim", e);
            }

            // Reached when no row changed, no key came back, or an SQLException was logged.
            return ClaimResult.FAILURE;
        }, dbExecutor);
    }

    public CompletableFuture<Boolean> deleteClaim(int claimId) {
        return CompletableFuture.supplyAsync(() -> {
            Claim claim = cache.getClaimById(claimId);
            // An id unknown to the cache returns false without touching the database.
            if (claim == null) return false;

            Connection conn = db.getConnection();
            try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claims WHERE id = ?")) {
                stmt.setInt(1, claimId);
                if (stmt.executeUpdate() > 0) {
                    // Cache removal follows the database delete, so a failed delete leaves the
                    // claim in place.
                    cache.remove(claim);
                    return true;
                }
            } catch (SQLException e) {
                Bukkit.getLogger().log(Level.SEVERE, "[LormeVel] Failed to delete claim", e);
            }
            return false;
        }, dbExecutor);
    }

    public CompletableFuture<Boolean> addTrust(int claimId, UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            Claim claim = cache.getClaimById(claimId);
            if (claim == null) return false;

            Connection conn = db.getConnection();
            try (PreparedStatement stmt = conn.prepareStatement(
                    "INSERT OR IGNORE INTO claim_trusts (claim_id, player_uuid) VALUES (?, ?)")) {
                stmt.setInt(1, claimId);
                stmt.setString(2, playerUuid.toString());

                // The in-memory set changes only when the database reports an inserted row.
                if (stmt.executeUpdate() > 0) {
                    // success, update the mem
                    claim.addTrusted(playerUuid);
                    return true;
                }
            } catch (SQLException e) {
                Bukkit.getLogger().log(Level.SEVERE, "[LormeVel] Failed to add trust", e);
            }
            return false;
        }, dbExecutor);
    }

    public CompletableFuture<Boolean> removeTrust(int claimId, UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            Claim claim = cache.getClaimById(claimId);
            if (claim == null) return false;

            Connection conn = db.getConnection();
            try (PreparedStatement stmt = conn.prepareStatement(
                    "DELETE FROM claim_trusts WHERE claim_id = ? AND player_uuid = ?")) {
                stmt.setInt(1, claimId);
                stmt.setString(2, playerUuid.toString());

                // Removing a player who was not trusted deletes no row and yields false.
                if (stmt.executeUpdate() > 0) {
                    // success, update mem
                    claim.removeTrusted(playerUuid);
                    return true;
                }
            } catch (SQLException e) {
                Bukkit.getLogger().log(Level.SEVERE, "[LormeVel] Failed to remove trust", e);
            }
            return false;
        }, dbExecutor);
    }

    /**
     * Waits for the queued tasks to finish before the database is closed, so no write is lost.
     */
    public void shutdown() {
        // Stops new tasks from being accepted; tasks already queued still run.
        dbExecutor.shutdown();
        try {
            // Waits without a practical time limit. If interrupted, it restores the flag and
            // closes the database anyway.
            dbExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        db.close();
    }
}
