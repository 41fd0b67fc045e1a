// Stand-in for the Paper API: particle types.
package org.bukkit;

public enum Particle {
    FLAME
}
