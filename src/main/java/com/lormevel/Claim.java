package com.lormevel;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One claimed rectangle of chunks, inclusive on both corners, with its owner and trusted players.
 * The trusted set is concurrent because the database thread adds to it while the main thread
 * reads it.
 */
public class Claim {

    private final int id;
    private final UUID worldUuid;
    private final String worldName;
    private int minX;
    private int minZ;
    private int maxX;
    private int maxZ;
    private final UUID ownerUuid;
    private final long createdAt;
    private final Set<UUID> trustedPlayers = ConcurrentHashMap.newKeySet();

    public Claim(int id, UUID worldUuid, String worldName, int minX, int minZ, int maxX, int maxZ, UUID ownerUuid, long createdAt) {
        this.id = id;
        this.worldUuid = worldUuid;
        this.worldName = worldName;
        setBounds(minX, minZ, maxX, maxZ);
        this.ownerUuid = ownerUuid;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public UUID getWorldUuid() {
        return worldUuid;
    }

    public String getWorldName() {
        return worldName;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxZ() {
        return maxZ;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public void setBounds(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    /**
     * Counted as Selection.getChunkCount counts, e.g. chunks (0,0) to (2,1) give 3*2 = 6.
     */
    public int getChunkCount() {
        return (maxX - minX + 1) * (maxZ - minZ + 1);
    }

    /**
     * Keeps a modifiable copy, so an immutable set such as Set.of() may be passed.
     */
    public void setTrustedPlayers(Set<UUID> players) {
        trustedPlayers.clear();
        trustedPlayers.addAll(players);
    }

    public Set<UUID> getTrustedPlayers() {
        return trustedPlayers;
    }

    public void addTrusted(UUID playerUuid) {
        trustedPlayers.add(playerUuid);
    }

    public void removeTrusted(UUID playerUuid) {
        trustedPlayers.remove(playerUuid);
    }

    public boolean isOwner(UUID playerUuid) {
        return ownerUuid.equals(playerUuid);
    }

    /**
     * The owner counts as trusted; null, as explosions pass, never does.
     */
    public boolean isTrusted(UUID playerUuid) {
        return playerUuid != null && (isOwner(playerUuid) || trustedPlayers.contains(playerUuid));
    }
}
