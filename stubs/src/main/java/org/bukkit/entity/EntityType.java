// Stand-in for the Paper API: the entity types the plug-in names, the player, one hostile mob and an arrow.
package org.bukkit.entity;

public enum EntityType {
    ITEM_FRAME, GLOW_ITEM_FRAME, ARMOR_STAND, WOLF, CAT, PARROT, HORSE, DONKEY, MULE, SKELETON_HORSE,
    ZOMBIE_HORSE, LLAMA, TRADER_LLAMA, CAMEL, ALLAY, AXOLOTL, GOAT, FROG, SNIFFER, PIG, COW, SHEEP,
    CHICKEN, SQUID, GLOW_SQUID, BEE, RABBIT, TURTLE, DOLPHIN, OCELOT, STRIDER, HOGLIN, PLAYER, ZOMBIE, ARROW
}
