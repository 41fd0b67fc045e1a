/*
 * Checks protection of Alice's claim on chunk (0,0): others can't break, place, open the chest,
 * step on the plate, harm frames, armor stands or tamed wolves, use buckets or light fire,
 * explosions near it are stopped, and operators, the owner and what the rules leave out go
 * through.
 */
package com.lormevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerHarness {

    @BeforeEach
    void aliceClaimsChunkZero() {
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        // The chest, pressure plate and stone all sit inside chunk 0, which covers blocks 0 to 15.
        run("Alice place 1 64 1 chest", "Alice place 2 64 2 stone_pressure_plate", "Alice place 3 64 3 stone");
    }

    @Test
    void othersAreKeptFromBlocksContainersEntitiesBucketsFireAndExplosions() {
        expect("Carol break 3 64 3", "BlockBreakEvent cancelled");
        expect("Carol place 4 64 4 stone", "BlockPlaceEvent cancelled");
        expect("Carol rightclick 1 64 1", "PlayerInteractEvent cancelled");
        expect("Carol step 2 64 2", "PlayerInteractEvent cancelled");
        expect("Carol hit glow_item_frame 5 64 5", "EntityDamageByEntityEvent cancelled");
        expect("Carol hit armor_stand 5 64 5", "EntityDamageByEntityEvent cancelled");
        expect("Carol hit wolf 5 64 5 tamed", "EntityDamageByEntityEvent cancelled");
        expect("Carol shoot armor_stand 5 64 5", "EntityDamageByEntityEvent cancelled");
        expect("Carol use item_frame 5 64 5", "PlayerInteractAtEntityEvent cancelled");
        expect("Carol fill 5 64 5", "PlayerBucketFillEvent cancelled");
        expect("Carol empty 5 64 5", "PlayerBucketEmptyEvent cancelled");
        expect("Carol ignite 5 64 5", "BlockIgniteEvent cancelled");
        expect("explode 8 64 8", "EntityExplodeEvent cancelled");
        expect("blockexplode 8 64 8", "BlockExplodeEvent cancelled");
        run("op Admin");
        expect("Admin break 3 64 3", "BlockBreakEvent went through");
        expect("Admin rightclick 1 64 1", "PlayerInteractEvent went through");
    }

    @Test
    void theOwnerPassesAndWhatIsOutsideTheRulesIsNotProtected() {
        expect("Alice break 3 64 3", "BlockBreakEvent went through");
        expect("Alice use armor_stand 5 64 5", "PlayerInteractAtEntityEvent went through");
        run("Alice place 3 64 3 stone");
        // Stone is not a container, so Carol's right-click on it passes.
        expect("Carol rightclick 3 64 3", "PlayerInteractEvent went through");
        // Untamed, unlike the wolf above, so hitting it is allowed.
        expect("Carol hit wolf 5 64 5", "EntityDamageByEntityEvent went through");
        expect("Carol hit player 5 64 5", "EntityDamageByEntityEvent went through");
        // Block 17 lies in chunk 1, outside the claim.
        expect("Carol break 17 64 17", "BlockBreakEvent went through");
        // x -1 lies in chunk -1 beside the claim and is still cancelled while x -2 goes through,
        // which pins how far a blast may reach toward the claim.
        expect("explode -1 64 8", "EntityExplodeEvent cancelled");
        expect("explode -2 64 8", "EntityExplodeEvent went through");
        expect("blockexplode -1 64 8", "BlockExplodeEvent cancelled");
        expect("blockexplode -2 64 8", "BlockExplodeEvent went through");
    }

    @Test
    void enteringAnotherPlayersClaimShowsTheActionBar() {
        run("Carol tp 100 64 100");
        expect("Carol tp 1 64 1", "[Carol] (action bar) Now in Alice's claim");
    }
}
