// Stand-in for the Paper API: particle types that need no extra data.
package org.bukkit;

public enum Particle {
    FLAME, HEART, END_ROD, SOUL_FIRE_FLAME, HAPPY_VILLAGER, CLOUD, SMOKE, PORTAL, NOTE, CRIT, ENCHANT, WITCH,
    TOTEM_OF_UNDYING
}
