// Stand-in for the Paper API: an entity of type ITEM_FRAME.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Entity {
    public ItemFrame(Location location) {
        super(EntityType.ITEM_FRAME, location);
    }
}
