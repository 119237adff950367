package com.yourname.teams999;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Console;

// Teams999 loaded by the console that plays the server, on a server folder of its own
class ServerRun {
    /**
     * Collects everything the console prints. run() empties it after each read.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Console console;

    // With Vault; the output of the setup lines is left out
    ServerRun(File folder, String config, String... setup) throws Exception {
        this(folder, true, config);
        // Without setup lines, the start-up messages stay buffered for the first run().
        if (setup.length > 0) {
            run(setup);
        }
    }

    // config: the lines of plugins/Teams999/config.yml, or null for the jar's defaults
    ServerRun(File folder, boolean vault, String config) throws Exception {
        // Written before the console is created, so the file is already there when the plug-in
        // starts.
        if (config != null) {
            File file = new File(folder, "plugins/Teams999/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        // Autoflush in UTF-8, the same charset run() decodes with.
        console = new Console(folder, new PrintStream(output, true, StandardCharsets.UTF_8), vault);
    }

    // What the console printed since the last call, these lines included
    String run(String... lines) {
        for (String line : lines) {
            console.line(line);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    /**
     * Returns what was printed while stopping, plus anything not yet read.
     */
    String stop() throws IOException {
        console.stop();
        return run();
    }

    /**
     * Substring checks, so part of a line is enough to match. The full output is built only when a
     * check fails.
     */
    static void has(String output, String... expected) {
        for (String line : expected) {
            assertTrue(output.contains(line), () -> "missing '" + line + "' in:\n" + output);
        }
    }

    static void lacks(String output, String... unexpected) {
        for (String line : unexpected) {
            assertFalse(output.contains(line), () -> "unexpected '" + line + "' in:\n" + output);
        }
    }
}
