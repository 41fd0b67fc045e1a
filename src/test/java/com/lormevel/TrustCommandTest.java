/*
 * Checks /trust and /untrust: trust lets a player break blocks in the claim and untrust takes it
 * back, /claimlist and /claiminfo report bounds, owner and trusted names, and trusting is refused
 * for an unknown player, outside a claim, by a non-owner or when already in that state.
 */
package com.lormevel;

import org.junit.jupiter.api.Test;

class TrustCommandTest extends ServerHarness {

    @Test
    void trustLetsAPlayerBuildAndUntrustTakesItBack() {
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        expect("Bob break 1 64 1", "BlockBreakEvent cancelled");
        expect("Alice /trust Bob", "Bob is now trusted in this claim.");
        expect("Bob break 1 64 1", "BlockBreakEvent went through");
        expect("Alice /untrust Bob", "Bob is no longer trusted in this claim.");
        expect("Bob break 1 64 1", "BlockBreakEvent cancelled");
    }

    @Test
    void claimListAndClaimInfoShowTheClaim() {
        claim("Alice", 0, 0, 1, 2, "Claim created!");
        // Bob stands in the claim so that his /claiminfo reports it.
        run("Bob tp 0 64 0");
        expect("Alice /trust Bob", "Bob is now trusted");
        expect("Alice /claimlist", "ID 1: [0, 0] to [1, 2] in world");
        expect("Bob /claiminfo", "Owner: Alice");
        // These await without a new run, so they search the lines printed since /claiminfo.
        await("Bounds: [0, 0] to [1, 2]");
        await("Trusted: Bob");
    }

    @Test
    void trustAndUntrustNeedAKnownPlayerTheOwnerInAClaimAndTheRightState() {
        run("Bob tp 0 64 0", "Carol tp 0 64 0");
        expect("Alice /trust Nobody", "Player not found!");
        expect("Alice /trust Bob", "You are not standing in a claim.");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        expect("Bob /trust Carol", "You don't own this claim.");
        expect("Alice /trust Bob", "Bob is now trusted");
        expect("Alice /trust Bob", "Bob is already trusted here.");
        expect("Alice /untrust Carol", "Carol is not trusted here.");
    }
}
