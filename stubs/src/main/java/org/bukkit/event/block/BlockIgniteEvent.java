// Stand-in for the Paper API: a block catches fire, by a player or by nothing (null).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIgniteEvent extends BlockEvent {
    public BlockIgniteEvent(Block block, Player player) {
        super(block, player);
    }
}
