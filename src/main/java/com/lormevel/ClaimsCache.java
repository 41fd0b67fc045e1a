/*
 * Keeps every loaded claim in memory under three indexes (by chunk, by id and by owner), which
 * put, remove and resize update together. The chunk index holds one entry per chunk in a claim's
 * rectangle. A location lookup is therefore a single hash lookup, while an overlap scan costs one
 * lookup per chunk. Concurrent maps and copy-on-write owner lists let lookups run while another
 * thread writes.
 */
package com.lormevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;

public class ClaimsCache {

    private static final List<Claim> NO_CLAIMS = List.of();

    /**
     * Keyed by world and chunk. A chunk maps to at most one claim, and a later put covering the
     * same chunk overwrites the entry.
     */
    private final Map<String, Claim> chunkToClaim = new ConcurrentHashMap<>();

    private final Map<Integer, Claim> claimsById = new ConcurrentHashMap<>();

    private final Map<UUID, List<Claim>> claimsByOwner = new ConcurrentHashMap<>();

    public void put(Claim claim) {
        claimsById.put(claim.getId(), claim);

        // The contains check keeps a repeated put of the same claim from listing it twice for its
        // owner.
        List<Claim> ownerClaims = claimsByOwner.computeIfAbsent(claim.getOwnerUuid(), k -> new CopyOnWriteArrayList<>());
        if (!ownerClaims.contains(claim)) ownerClaims.add(claim);

        addChunkKeys(claim);
    }

    public void remove(Claim claim) {
        claimsById.remove(claim.getId());

        List<Claim> ownerClaims = claimsByOwner.get(claim.getOwnerUuid());
        if (ownerClaims != null) {
            ownerClaims.remove(claim);
            if (ownerClaims.isEmpty()) {
                // The two-argument remove drops the owner entry only while it still maps to this
                // same list object.
                claimsByOwner.remove(claim.getOwnerUuid(), ownerClaims);
            }
        }

        removeChunkKeys(claim);
    }

    /**
     * Only the old keys outside the new bounds are cleared, before the bounds change, so a chunk in
     * both never lacks its claim while the game thread looks it up.
     */
    public void resize(Claim claim, int minX, int minZ, int maxX, int maxZ) {
        // For example, shrinking x from 0..3 to 1..3 removes only the x = 0 column. addChunkKeys
        // then writes every key of the new bounds, overwriting the kept keys with the same claim.
        for (int x = claim.getMinX(); x <= claim.getMaxX(); x++) {
            for (int z = claim.getMinZ(); z <= claim.getMaxZ(); z++) {
                if (x < minX || x > maxX || z < minZ || z > maxZ) chunkToClaim.remove(key(claim.getWorldUuid(), x, z));
            }
        }
        claim.setBounds(minX, minZ, maxX, maxZ);
        addChunkKeys(claim);
    }

    private void addChunkKeys(Claim claim) {
        for (int x = claim.getMinX(); x <= claim.getMaxX(); x++) {
            for (int z = claim.getMinZ(); z <= claim.getMaxZ(); z++) {
                chunkToClaim.put(key(claim.getWorldUuid(), x, z), claim);
            }
        }
    }

    private void removeChunkKeys(Claim claim) {
        for (int x = claim.getMinX(); x <= claim.getMaxX(); x++) {
            for (int z = claim.getMinZ(); z <= claim.getMaxZ(); z++) {
                chunkToClaim.remove(key(claim.getWorldUuid(), x, z));
            }
        }
    }

    /**
     * The colons keep coordinates apart, so chunk (1, 23) and chunk (12, 3) get different keys.
     */
    private static String key(UUID worldUuid, int chunkX, int chunkZ) {
        return worldUuid + ":" + chunkX + ":" + chunkZ;
    }


    public Claim getClaimAt(World world, int chunkX, int chunkZ) {
        return chunkToClaim.get(key(world.getUID(), chunkX, chunkZ));
    }

    public Claim getClaimAt(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        return getClaimAt(loc.getWorld(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
    }

    public Claim getClaimById(int id) {
        return claimsById.get(id);
    }

    public List<Claim> getClaimsByOwner(UUID ownerUuid) {
        // Returns an unmodifiable copy, so callers cannot change the cache's own list; an unknown
        // owner gets an empty list.
        return List.copyOf(claimsByOwner.getOrDefault(ownerUuid, NO_CLAIMS));
    }

    public List<Claim> getOverlapping(World world, int minX, int minZ, int maxX, int maxZ) {
        List<Claim> overlapping = new ArrayList<>(2);

        // Visits every chunk of the rectangle, so cost grows with its area. Each claim found is
        // added once, in the order it is first met.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Claim claim = getClaimAt(world, x, z);
                if (claim != null && !overlapping.contains(claim)) {
                    overlapping.add(claim);
                }
            }
        }

        return overlapping;
    }

    public int getTotalChunksOwned(UUID ownerUuid) {
        int total = 0;
        for (Claim claim : claimsByOwner.getOrDefault(ownerUuid, NO_CLAIMS)) {
            total += claim.getChunkCount();
        }
        return total;
    }

    public int getClaimCount(UUID ownerUuid) {
        return claimsByOwner.getOrDefault(ownerUuid, NO_CLAIMS).size();
    }
}
