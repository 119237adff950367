/*
 * Checks that the team vault is shared between members and that teams, homes, MOTD, renames,
 * alliances and vault contents survive a restart. The restart is simulated by stopping one
 * ServerRun and starting another on the same folder, so only what was saved to disk carries over.
 */
package com.yourname.teams999;

import static com.yourname.teams999.ServerRun.has;
import static com.yourname.teams999.ServerRun.lacks;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaultAndPersistenceTest {

    @TempDir
    File folder;

    @Test
    void theVaultIsSharedByTheTeam() throws Exception {
        ServerRun server = new ServerRun(folder, null, TeamJobsTest.RED);
        server.run("Dave /team create Blue");
        // Slot 53 is used, so the vault holds at least 54 slots. Closing the window stores what
        // was put in.
        has(server.run("Alice /team vault", "put Alice 0 DIAMOND 5", "put Alice 53 STONE 64", "close Alice"),
                "[Alice] opens Team Vault: Red", "Alice puts 5 DIAMOND in slot 0");
        has(server.run("Bob /team vault"), "[Bob] opens Team Vault: Red", "slot 0: DIAMOND x5", "slot 53: STONE x64");
        String out = server.run("Dave /team vault", "join Erin", "Erin /team vault");
        // Dave's Blue has a vault of its own, and Erin, who has no team, is refused one.
        has(out, "[Dave] opens Team Vault: Blue", "[Erin] You are not in a team.");
        lacks(out, "slot");
    }

    @Test
    void teamsAlliancesAndVaultsComeBackAfterARestart() throws Exception {
        ServerRun before = new ServerRun(folder, null, TeamJobsTest.RED);
        before.run("Alice /team promote Bob", "move Alice 1.5 70 -3", "Alice /team sethome Base", "Alice /team motd Hold the line",
                "money Alice 1000", "Alice /team rename Crimson", "Dave /team create Blue", "Alice /ally invite Blue",
                "Dave /ally accept", "Alice /team vault", "put Alice 0 DIAMOND 5", "put Alice 53 STONE 64", "close Alice");
        // Stopping saves the team data and the vaults, which the next server loads from the same
        // folder.
        before.stop();

        ServerRun after = new ServerRun(folder, null);
        has(after.run(), "Team data loaded successfully!");
        // Alice's rename to Crimson, the officer, the home and the MOTD all came back from disk.
        has(after.run("join Bob", "Bob /team info"), "[Bob] Team MOTD: Hold the line",
                "slot 4: BOOK x1 Crimson [Owner: Alice, Total Members: 3, Officers: 1, Homes: 1/3, Available homes: base, MOTD: Hold the line]",
                "slot 10: PLAYER_HEAD x1 Bob (Officer)", "slot 11: PLAYER_HEAD x1 Carol (Member)");
        String out = after.run("close Bob", "join Alice", "join Dave", "Bob /team home base", "who", "Alice /team rename Scarlet",
                "attack Bob Dave", "Bob /team vault");
        // The rename cooldown and the alliance both outlast the restart: Alice must still wait,
        // and Bob's hit on Dave is cancelled.
        has(out, "Bob: tab list '[Crimson] Bob', display name '[Crimson] Bob', name tag '[Crimson] Bob', at world 1.5 70.0 -3.0",
                "[Alice] You must wait 59 minutes", "Bob hits Dave: cancelled", "slot 0: DIAMOND x5", "slot 53: STONE x64");
    }
}
