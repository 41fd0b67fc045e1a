// Stand-in for the Paper API: a glowing item frame.
package org.bukkit.entity;

import org.bukkit.Location;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(Location location) {
        super(location);
    }

    @Override
    public EntityType getType() {
        return EntityType.GLOW_ITEM_FRAME;
    }
}
