// Stand-in for the Paper API: an animal that a player can tame.
package org.bukkit.entity;

public interface Tameable {
    boolean isTamed();
}
