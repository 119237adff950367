/*
 * Checks start-up and shutdown messages, the files left in the plug-in folder, start-up without
 * Vault, and the help and console refusals. Each test builds its server with no setup lines, so
 * the start-up output stays in the buffer until the first run call.
 */
package com.yourname.teams999;

import static com.yourname.teams999.ServerRun.has;
import static com.yourname.teams999.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void startWritesTheConfigAndStopWritesTheData(@TempDir File folder) throws Exception {
        ServerRun server = new ServerRun(folder, null);
        String started = server.run();
        has(started, "[INFO] [Teams999] Teams999 plugin has been enabled!");
        // A normal start must report neither a missing Vault nor a file that could not be created.
        lacks(started, "Vault not found!", "Could not create");
        has(server.stop(), "Team data saved successfully!", "Teams999 plugin has been disabled!");

        File dataFolder = new File(folder, "plugins/Teams999");
        // The config file is written from the jar's defaults when none exists, and stopping the
        // server writes both data files.
        has(Files.readString(new File(dataFolder, "config.yml").toPath()), "max-size: 10", "friendly-fire: false");
        assertTrue(new File(dataFolder, "data.yml").isFile());
        assertTrue(new File(dataFolder, "teamvaults.yml").isFile());
    }

    @Test
    void withoutVaultTheEconomyIsOffAndARenameForACostRefused(@TempDir File folder) throws Exception {
        // Passing false starts the console without Vault, so any action that costs money is
        // refused.
        ServerRun server = new ServerRun(folder, false, null);
        has(server.run(), "[SEVERE] [Teams999] Vault not found! Economy features will be disabled.", "has been enabled!");
        has(server.run("join Alice", "Alice /team create Red", "Alice /team rename Blue"),
                "[Alice] Economy features are disabled. Cannot rename team for a cost.");
    }

    @Test
    void helpListsAndConsoleRefused(@TempDir File folder) throws Exception {
        ServerRun server = new ServerRun(folder, null);
        server.run();
        String out = server.run("join Alice", "Alice /team", "Alice /team foo", "Alice /ally", "Alice /ally foo", "/team create Red", "/ally");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the headers. The two team headers come from the bare command and from the unknown
        // 'foo', and the same holds for ally.
        assertEquals(2, out.split("=== Teams999 Commands ===", -1).length - 1);
        assertEquals(2, out.split("=== Alliance Commands ===", -1).length - 1);
        has(out, "[Alice] /team create <name> - Create a new team", "[Alice] /ally chat - Toggle alliance-only chat",
                "[CONSOLE] Only players can use this command.");
        // The two console lines are each refused, one for /team and one for /ally.
        assertEquals(2, out.split("Only players", -1).length - 1);
    }
}
