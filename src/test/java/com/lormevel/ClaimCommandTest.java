/*
 * Drives the claim tool and /claim, /claimlist and /abandonclaim through console lines: two
 * right-clicks build a selection and a third clears it, /claim makes a claim or refuses a missing
 * selection, another world, a limit or an overlap, and abandoning needs a second call within ten
 * seconds.
 */
package com.lormevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ClaimCommandTest extends ServerHarness {

    @Test
    void claimToolGoesIntoTheInventoryOrIsDroppedWhenItIsFull() {
        expect("Alice /claimtool", "You got the claim tool.");
        assertEquals(Material.GOLDEN_SHOVEL, server.player("Alice").getInventory().getItemInMainHand().getType());
        // The test expects thirty-six gives of stone to leave no free slot, so the tool is dropped
        // in the world instead.
        for (int i = 0; i < 36; i++) run("give Bob stone");
        expect("Bob /claimtool", "[world] dropped GOLDEN_SHOVEL");
    }

    @Test
    void toolRightClicksSetTheFirstCornerThenTheSecondThenClear() {
        run("give Alice golden_shovel");
        expect("Alice rightclick", "First corner set at chunk 0, 0.");
        // Block x 40 is chunk 2 (40 / 16 rounded down) and z -1 is chunk -1, as chunks round
        // toward negative.
        run("Alice tp 40 64 -1");
        expect("Alice rightclick", "Second corner set at chunk 2, -1.");
        assertTrue(printed("(particle) FLAME x50") && printed("(sound) ENTITY_EXPERIENCE_ORB_PICKUP")
                && printed("PlayerInteractEvent cancelled"));
        expect("Alice rightclick", "Selection cleared.");
    }

    @Test
    void claimCreatesAClaimFromTheSelection() {
        claim("Alice", 0, 0, 2, 1, "Claim created!");
        expect("Alice /claimlist", "ID 1: [0, 0] to [2, 1] in world");
        // Making the claim clears the selection, so the next right-click must not be taken as a
        // second corner.
        expectNot("Alice rightclick", "Second corner");
    }

    @Test
    void abandonDeletesOnlyOnTheSecondCallInsideTheWindow() {
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        run("Alice tp 1 64 1");
        expect("Alice /abandonclaim", "again within 10 seconds");
        // 200 ticks are ten seconds at 20 ticks a second, so the first confirmation has lapsed and
        // the next call only asks again.
        for (int tick = 0; tick < 200; tick++) server.tick();
        expect("Alice /abandonclaim", "again within 10 seconds");
        expect("Alice /abandonclaim", "Claim abandoned.");
        expect("Alice /claimlist", "No claims.");
    }

    @Test
    void claimNeedsACompleteSelectionInThePlayersWorld() {
        expect("Alice /claim", "You need to select an area first");
        select("Alice", 0, 0, 1, 1);
        run("Alice tp 0 64 0 nether");
        expect("Alice /claim", "Your selection is in another world.");
    }

    @Test
    void claimIsHeldToTheChunkLimit() {
        // Chunks 0..9 by 0..10 make 10 * 11 = 110, above the 100 allowed.
        select("Alice", 0, 0, 9, 10);
        expect("Alice /claim", "over 100 claimed chunks");
    }

    @Test
    void aResizeOfOnesOwnClaimIsNotHeldToTheClaimCountAndCountsItsOldChunksOut() throws Exception {
        config("max-claims: 1", "max-claimed-chunks: 4");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        select("Alice", 5, 5, 5, 5);
        expect("Alice /claim", "You already have the most claims allowed (1).");
        run("Alice rightclick");
        // The 2x2 area overlaps her claim 1 and is taken as a resize; counting the old chunk too
        // would give 1 + 4 = 5, over the limit of 4.
        claim("Alice", 0, 0, 1, 1, "Claim resized!");
        expect("Alice /claimlist", "ID 1: [0, 0] to [1, 1] in world");
    }

    @Test
    void claimOverlappingAnotherPlayersClaimOrTwoClaimsIsRefused() {
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        claim("Alice", 2, 0, 2, 0, "Claim created!");
        claim("Bob", 0, 0, 1, 1, "That area overlaps another claim.");
        // Even the owner can't span two of her claims: (0,0) to (2,0) covers both chunk 0 and
        // chunk 2.
        claim("Alice", 0, 0, 2, 0, "That area overlaps another claim.");
    }

    @Test
    void theToolPassesContainerClicksAndIgnoresOtherItemsAndLeftClicks() {
        run("give Alice golden_shovel", "Alice place 1 64 1 chest");
        expect("Alice rightclick 1 64 1", "PlayerInteractEvent went through");
        assertFalse(printed("corner"));
        run("give Bob stone");
        expectNot("Bob rightclick", "corner");
        // An empty run moves the printed marker forward, so the later check sees only what the
        // left-click event prints.
        run();
        server.getPluginManager().callEvent(new PlayerInteractEvent(server.player("Alice"), Action.LEFT_CLICK_AIR,
                new ItemStack(Material.GOLDEN_SHOVEL), null));
        assertFalse(printed("corner"));
    }
}
