/*
 * Checks the plugin across starts and stops: enabling writes its three files and binds every
 * command, an unopenable database disables it, claims and trusts survive a restart, a deleted
 * claim's trust doesn't pass on, and a reload applies a new tool, claim limit, fallback names and
 * a switched-off action bar.
 */
package com.lormevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerHarness {

    @Test
    void enablingWritesItsFilesOpensTheDatabaseAndBindsTheCommands() {
        // Searched over all output, not only since the last run, because the enable message comes
        // from start.
        assertTrue(output.stream().anyMatch(line -> line.contains("LormeVel enabled!")));
        for (String file : new String[]{"config.yml", "messages.yml", "claims.db"}) {
            assertTrue(new File(dir, "plugins/LormeVel/" + file).isFile(), file);
        }
        for (String command : new String[]{"claim", "abandonclaim", "trust", "untrust", "claimlist", "claiminfo", "claimtool", "claimadmin"}) {
            assertNotNull(server.getPluginCommand(command).getExecutor(), command);
        }
        expect("/claimlist", "This command can only be used by players.");
    }

    @Test
    void aDatabaseThatCannotBeOpenedDisablesThePlugin() throws Exception {
        stop();
        File database = new File(dir, "plugins/LormeVel/claims.db");
        // A directory in place of claims.db makes the SQLite open fail, so initialize returns
        // false on the next start.
        assertTrue(database.delete() && database.mkdir());
        start();
        assertTrue(output.stream().anyMatch(line -> line.contains("Failed to initialize database. Disabling plugin.")));
        assertFalse(plugin.isEnabled());
        // A disabled plugin leaves its commands unknown to the server.
        expect("Alice /claimtool", "Unknown command");
    }

    @Test
    void claimsAndTrustsSurviveARestartEvenWithWritesStillQueued() throws Exception {
        run("Bob tp 100 64 100", "Dave tp 100 64 100", "Erin tp 100 64 100");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        expect("Alice /trust Bob", "Bob is now trusted");
        // These two trusts are not awaited, so stop runs while their writes may still be pending;
        // Erin's break checks they were kept.
        run("Alice /trust Dave", "Alice /trust Erin");
        stop();
        start();
        expect("Bob break 1 64 1", "BlockBreakEvent went through");
        expect("Erin break 1 64 1", "BlockBreakEvent went through");
        expect("Carol break 1 64 1", "BlockBreakEvent cancelled");
        expect("Alice /claiminfo", "Trusted: Bob");
    }

    @Test
    void aDeletedClaimLeavesNoTrustForTheNextClaim() throws Exception {
        run("Bob tp 100 64 100");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        expect("Alice /trust Bob", "Bob is now trusted");
        run("op Admin");
        expect("Admin /claimadmin delete 1", "Claim deleted.");
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        stop();
        // After the restart trusts come only from the database, where Bob's row went with claim 1,
        // so the new claim must cancel his break.
        start();
        expect("Bob break 1 64 1", "BlockBreakEvent cancelled");
    }

    @Test
    void reloadPicksUpANewClaimToolAndMaxClaims() throws Exception {
        // max-claims 0 means a completed selection is refused outright, even as a first claim.
        config("claim-tool: stone", "max-claims: 0");
        expect("Alice /claimtool", "claim tool");
        assertEquals(Material.STONE, server.player("Alice").getInventory().getItemInMainHand().getType());
        expect("Alice rightclick", "First corner set");
        expect("Alice rightclick", "Second corner set");
        expect("Alice /claim", "the most claims allowed (0)");
    }

    @Test
    void unknownToolAndParticleNamesFallBack() throws Exception {
        // Unknown names fall back to the golden shovel, which select hands out, and to FLAME
        // particles.
        config("claim-tool: no_such_item", "particle-type: no_such_particle");
        select("Alice", 0, 0, 0, 0);
        assertTrue(printed("Second corner set") && printed("(particle) FLAME"));
    }

    @Test
    void anActionBarTurnedOffShowsNoNotice() throws Exception {
        claim("Alice", 0, 0, 0, 0, "Claim created!");
        config("enable-action-bar: false");
        run("Carol tp 100 64 100");
        expectNot("Carol tp 1 64 1", "action bar");
    }
}
