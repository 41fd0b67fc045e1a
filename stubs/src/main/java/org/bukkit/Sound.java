// Stand-in for the Paper API: sounds.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_END_PORTAL_SPAWN, BLOCK_ANVIL_BREAK
}
