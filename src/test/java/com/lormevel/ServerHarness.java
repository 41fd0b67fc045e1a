package com.lormevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs LormeVel in the stand-in server, loaded from its plugin.yml with a real SQLite file in a
 * temporary folder, and acts through console lines as a person would.
 */
abstract class ServerHarness {

    @TempDir
    File dir;
    final List<String> output = new CopyOnWriteArrayList<>();
    StandInServer server;
    LormeVelPlugin plugin;
    private int from;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, output::add);
        plugin = (LormeVelPlugin) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Carries out console lines; printed and await look only at what they print. */
    void run(String... lines) {
        from = output.size();
        for (String line : lines) server.handle(line);
    }

    boolean printed(String text) {
        return output.stream().skip(from).anyMatch(line -> line.contains(text));
    }

    /** Ticks until a line since the last run holds the text; fails after five seconds. */
    void await(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (!printed(text)) {
            assertTrue(System.currentTimeMillis() < end, "never printed: " + text + " in " + output.subList(from, output.size()));
            server.tick();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void expect(String line, String text) {
        run(line);
        await(text);
    }

    void expectNot(String line, String text) {
        run(line);
        assertFalse(printed(text), line + " printed " + text);
    }

    /** The player stands in chunk (x1, z1), then (x2, z2), right-clicking the claim tool in each. */
    void select(String player, int x1, int z1, int x2, int z2) {
        run("give " + player + " golden_shovel",
                player + " tp " + x1 * 16 + " 64 " + z1 * 16, player + " rightclick",
                player + " tp " + x2 * 16 + " 64 " + z2 * 16, player + " rightclick");
    }

    /** Selects, runs /claim and waits for its answer. */
    void claim(String player, int x1, int z1, int x2, int z2, String answer) {
        select(player, x1, z1, x2, z2);
        expect(player + " /claim", answer);
    }

    /** Writes config.yml with these lines under claims: and has an operator reload it. */
    void config(String... lines) throws IOException {
        Files.writeString(new File(dir, "plugins/LormeVel/config.yml").toPath(), "claims:\n  " + String.join("\n  ", lines) + "\n");
        run("op Admin");
        expect("Admin /claimadmin reload", "LormeVel reloaded.");
    }
}
