/*
 * Checks /claimadmin for an operator: deleting one claim by id, purging every claim of a player,
 * completing subcommand and player names, and refusing a player without permission, a bare
 * command, a non-numeric or unknown id and an unknown player.
 */
package com.lormevel;

import org.junit.jupiter.api.Test;

class ClaimAdminTest extends ServerHarness {

    @Test
    void adminDeletesByIdPurgesAPlayerAndCompletesSubcommands() {
        run("op Admin");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        claim("Alice", 2, 2, 2, 2, "Claim created!");
        claim("Alice", 4, 4, 4, 4, "Claim created!");
        // Ids start at 1 in creation order on a fresh database, so this removes the claim at chunk
        // (0,0) and leaves ID 2 listed.
        expect("Admin /claimadmin delete 1", "Claim deleted.");
        expect("Alice /claimlist", "ID 2:");
        expect("Admin /claimadmin purge Alice", "All claims of Alice deleted.");
        expect("Alice /claimlist", "No claims.");
        expect("Admin tab claimadmin", "(tab) reload, delete, purge");
        expect("Admin tab claimadmin purge ", "(tab) Admin, Alice");
    }

    @Test
    void adminRefusesWhatItCannotDo() {
        expect("Alice /claimadmin reload", "You don't have permission to do that here.");
        run("op Admin");
        expect("Admin /claimadmin", "Usage: /claimadmin <reload|delete|purge> [args]");
        expect("Admin /claimadmin delete one", "Invalid claim ID!");
        expect("Admin /claimadmin delete 7", "Claim not found!");
        expect("Admin /claimadmin purge Nobody", "Player not found!");
    }
}
