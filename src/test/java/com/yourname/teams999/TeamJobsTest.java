/*
 * Tests the team commands, chat modes, name tags, homes, renaming and invitation expiry, each on a
 * fresh server in a temporary folder. Most tests start from RED, whose output is discarded, and
 * then check the messages each player receives. Config lines passed to ServerRun override single
 * settings such as max-size or rename-cooldown before start-up. The "who" line prints a player's
 * tab list name, display name, name tag and position, which the tests use to check tags and
 * teleports.
 */
package com.yourname.teams999;

import static com.yourname.teams999.ServerRun.has;
import static com.yourname.teams999.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamJobsTest {
    // Red: Alice the owner, Bob and Carol members; Dave online with no team
    static final String[] RED = {"join Alice", "join Bob", "join Carol", "join Dave", "Alice /team create Red",
        "Alice /team invite Bob", "Bob /team accept", "Alice /team invite Carol", "Carol /team accept"};

    @TempDir
    File folder;

    @Test
    void createTeam() throws Exception {
        String out = new ServerRun(folder, null).run("join Alice", "Alice /team create Red", "who");
        has(out, "[Alice] Team 'Red' created successfully! You are now the owner.", "Alice: tab list '[Red] Alice'");
    }

    @Test
    void createRefusals() throws Exception {
        // 'R!' fails the name format. 'RED' clashes with 'Red', so names are compared with case
        // ignored. Alice's second create is refused because she is already in a team.
        String out = new ServerRun(folder, null).run("join Alice", "join Bob", "Alice /team create", "Alice /team create R!",
                "Alice /team create Red", "Bob /team create RED", "Alice /team create Blue");
        has(out, "[Alice] Usage: /team create <name>", "[Alice] Team name does not match the required format",
                "[Bob] Team name 'RED' is already in use.", "[Alice] You are already in a team.");
    }

    @Test
    void inviteAndAccept() throws Exception {
        String out = new ServerRun(folder, null).run(RED);
        has(out, "[Alice] Invitation sent to Bob.", "[Bob] You have been invited to join team 'Red' by Alice.",
                "[Bob] You have joined team 'Red'!", "[Alice] Carol has joined the team!", "[Bob] Carol has joined the team!");
    }

    @Test
    void inviteRefusals() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        // In order: Bob is a plain member, so he cannot invite. Dave has no team to invite into.
        // Zed is not online. Carol is already a member. The second invitation to Dave clashes with
        // the first. Erin has no invitation yet. Finn then invites Erin and disbands, so Erin's
        // invitation is no longer valid. Finally, Finn creates Green before accepting Alice's
        // invitation, so the accept is refused and his info still shows Green.
        String out = server.run("join Erin", "join Finn", "Bob /team invite Dave", "Dave /team invite Erin",
                "Alice /team invite Zed", "Alice /team invite Carol", "Alice /team invite Dave", "Alice /team invite Dave",
                "Erin /team accept", "Finn /team create Blue", "Finn /team invite Erin", "Finn /team disband", "Erin /team accept",
                "Alice /team invite Finn", "Finn /team create Green", "Finn /team accept", "Finn /team info");
        has(out, "[Bob] Only owners and officers can invite players.", "[Dave] You are not in a team.",
                "[Alice] Player 'Zed' not found or is offline.", "[Alice] Carol is already in a team.",
                "[Alice] Dave already has a pending invitation.", "[Erin] You don't have any pending team invitations.",
                "[Erin] This invitation is no longer valid.", "[Finn] You are already in a team.", "[Finn] opens Team Info: Green");
        lacks(out, "[Finn] You have joined team 'Red'!");
    }

    @Test
    void fullTeamRefused() throws Exception {
        // A max-size under 2 counts as 2
        String out = new ServerRun(folder, "team:\n  max-size: 1\n").run("join Alice", "join Bob", "join Carol", "join Dave",
                "Alice /team create Red", "Alice /team invite Bob", "Alice /team invite Carol", "Bob /team accept",
                "Carol /team accept", "Alice /team invite Dave");
        // Both invitations go out before either is accepted, so the size is checked again on
        // accept: Bob fills the second place and Carol is refused. Alice's later invite is refused
        // before it is sent.
        has(out, "[Bob] You have joined team 'Red'!", "[Carol] The team has reached the maximum size of 2. You cannot join.",
                "[Alice] Your team has reached the maximum size of 2.");
    }

    @Test
    void expiredInvitesAreRefusedAndDroppedEveryFiveMinutes() throws Exception {
        // With invite-expiry at 0, any time that passes makes an invitation expire. The short
        // sleeps make sure the clock moves before the next check.
        ServerRun server = new ServerRun(folder, "team:\n  invite-expiry: 0\n");
        server.run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob");
        Thread.sleep(5);
        has(server.run("Bob /team accept"), "[Bob] This invitation has expired.");
        server.run("Alice /team invite Bob");
        Thread.sleep(5);
        // A timer removes expired invitations every 6000 ticks, five minutes at 20 ticks a second.
        // After 5999 ticks nothing is reported, and one more tick runs the sweep that tells Bob.
        lacks(server.run("tick 5999"), "expired");
        has(server.run("tick 1"), "[Bob] Your team invitation has expired.");
        // The sweep deleted the invitation, so this time the accept finds none at all, rather than
        // an expired one.
        has(server.run("Bob /team accept"), "[Bob] You don't have any pending team invitations.");
    }

    @Test
    void leave() throws Exception {
        // Bob loses the tag from his tab list name on leaving. The owner cannot leave, and Dave
        // has no team to leave.
        String out = new ServerRun(folder, null, RED).run("Bob /team leave", "Alice /team leave", "Dave /team leave", "who");
        has(out, "[Bob] You have left team 'Red'.", "[Carol] Bob has left the team.", "Bob: tab list 'Bob'",
                "[Alice] You cannot leave the team as the owner.", "[Dave] You are not in a team.");
    }

    @Test
    void disband() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        has(server.run("Bob /team disband"), "[Bob] Only the team owner can disband the team.");
        // After disbanding, no player carries the '[Red]' tag, Bob is teamless, and the name 'Red'
        // is free for Dave to create again.
        String out = server.run("Alice /team disband", "who", "Bob /team online");
        has(out, "[Bob] Your team 'Red' has been disbanded by the owner.", "[Alice] Team 'Red' has been disbanded.",
                "[Bob] You are not in a team.");
        lacks(out, "'[Red]");
        has(server.run("Dave /team create Red"), "[Dave] Team 'Red' created successfully!");
    }

    @Test
    void promoteAndDemote() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        // Promotion gives Bob the right to invite, and demotion takes it back.
        String out = server.run("Alice /team promote Bob", "Bob /team invite Dave");
        has(out, "[Alice] Promoted Bob to Officer.", "[Bob] You have been promoted to Officer in team 'Red'!",
                "[Carol] Bob has been promoted to Officer.", "[Bob] Invitation sent to Dave.");
        out = server.run("Alice /team demote Bob", "join Erin", "Bob /team invite Erin");
        has(out, "[Alice] Demoted Bob to Member.", "[Carol] Bob has been demoted to Member.",
                "[Bob] Only owners and officers can invite players.");
    }

    @Test
    void promoteAndDemoteRefusals() throws Exception {
        // Bob is promoted first, so the refusals show that even an officer cannot promote or
        // demote. The owner cannot be promoted, Dave is not a member, Bob is already an officer,
        // Carol is not one to demote, and Zed is offline.
        String out = new ServerRun(folder, null, RED).run("Alice /team promote Bob", "Bob /team promote Carol", "Bob /team demote Carol",
                "Alice /team promote Alice", "Alice /team promote Dave", "Alice /team promote Bob", "Alice /team demote Carol",
                "Alice /team promote Zed");
        has(out, "[Bob] Only the team owner can promote players.", "[Bob] Only the team owner can demote players.",
                "[Alice] You cannot promote the owner.", "[Alice] Dave is not a member of your team.",
                "[Alice] Bob is already an officer.", "[Alice] Carol is not an officer in your team.",
                "[Alice] Player 'Zed' not found or is offline.");
    }

    @Test
    void infoShowsTheTeamAndTakesNoItems() throws Exception {
        // The info window shows the team on a book in slot 4 and members' heads from slot 9 on, in
        // the order owner, officer, member. 'Homes: 0/3' reflects the default limit of three.
        // Carol's put into slot 30 is cancelled, so reopening shows nothing there.
        String out = new ServerRun(folder, null, RED).run("Alice /team promote Bob", "Carol /team info", "put Carol 30 DIAMOND 1", "close Carol",
                "Carol /team info");
        has(out, "[Carol] opens Team Info: Red",
                "slot 4: BOOK x1 Red [Owner: Alice, Total Members: 3, Officers: 1, Homes: 0/3, MOTD: None]",
                "slot 9: PLAYER_HEAD x1 Alice (Owner)", "slot 10: PLAYER_HEAD x1 Bob (Officer)",
                "slot 11: PLAYER_HEAD x1 Carol (Member)", "Carol's click is cancelled");
        lacks(out, "slot 30");
    }

    @Test
    void onlineMembers() throws Exception {
        // Carol quits before the list is asked for, so only online members appear in it.
        String out = new ServerRun(folder, null, RED).run("Alice /team promote Bob", "quit Carol", "Bob /team online");
        has(out, "[Bob] === Online Team Members ===", "[Bob] Alice (Owner)", "[Bob] Bob (Officer)");
        lacks(out, "Carol (Member)");
    }

    @Test
    void homes() throws Exception {
        // Home names are kept in lower case: 'Base' is listed as 'base', 'BASE' finds it and
        // 'base' deletes it. With no name given, Bob gets the list instead of a teleport. He lands
        // where Alice stood when she set Base.
        String out = new ServerRun(folder, null, RED).run("move Alice 5 70 -5", "Alice /team sethome Base", "move Alice 0 64 0",
                "Alice /team sethome Farm", "Bob /team home", "Bob /team home BASE", "who", "Alice /team delhome base",
                "Bob /team home");
        has(out, "[Alice] Team home 'Base' set!", "[Bob] Available homes: base, farm", "[Bob] Teleported to team home 'BASE'!",
                "Bob: tab list '[Red] Bob', display name '[Red] Bob', name tag '[Red] Bob', at world 5.0 70.0 -5.0",
                "[Alice] Team home 'base' deleted!", "[Bob] Available homes: farm");
    }

    @Test
    void homeRefusals() throws Exception {
        // With max-homes at 2 and no home yet set, asking for a home is refused outright.
        ServerRun server = new ServerRun(folder, "team:\n  max-homes: 2\n", RED);
        has(server.run("Bob /team home"), "[Bob] Your team has no homes set.");
        // C is refused at the limit, but 'b' replaces the existing B, so it is allowed. Members
        // can neither set nor delete homes. C was never set, so both deleting it and going there
        // fail.
        String out = server.run("Alice /team sethome A", "Alice /team sethome B", "Alice /team sethome C", "Alice /team sethome b",
                "Bob /team sethome D", "Bob /team delhome A", "Alice /team delhome C", "Bob /team home C");
        has(out, "[Alice] Your team has reached the maximum number of homes (2).", "[Alice] Team home 'b' set!",
                "[Bob] Only the team owner or officers can set a home location.",
                "[Bob] Only the team owner or officers can delete a home location.",
                "[Alice] Home 'C' not found.", "[Bob] Home 'C' not found.");
    }

    @Test
    void renameIsPaidThenWaitsForTheCooldown() throws Exception {
        // The rename costs $1000, so a balance of 999 is refused and 1500 pays. Scarlet then meets
        // the 60-minute cooldown. The old name Red is freed, so Dave can take it.
        String out = new ServerRun(folder, null, RED).run("money Alice 999", "Alice /team rename Crimson", "money Alice 1500",
                "Alice /team rename Crimson", "who", "Alice /team rename Scarlet", "Dave /team create Red");
        // no millisecond may pass between the two renames
        out = out.replace("wait 60 minutes and 0 seconds", "wait 59 minutes and 59 seconds");
        has(out, "[Alice] You need $1000.00 to rename your team.", "[Alice] You paid $1000.00 to rename your team.",
                "[Alice] Your team has been renamed to 'Crimson'!", "[Bob] Your team has been renamed to 'Crimson' by the owner.",
                "Bob: tab list '[Crimson] Bob'", "[Alice] You must wait 59 minutes and 59 seconds",
                "[Dave] Team 'Red' created successfully!");
    }

    @Test
    void renameRefusals() throws Exception {
        // With the cooldown at 0, only the balance stops the second rename. The refused lines
        // leave 1500 to pay for Crimson, and the 500 left after that is short of the 1000 needed
        // for Scarlet. 'blue' clashes with Dave's team, with case ignored.
        ServerRun server = new ServerRun(folder, "team:\n  rename-cooldown: 0\n", RED);
        String out = server.run("money Alice 1500", "Dave /team create Blue", "Bob /team rename Crimson", "Alice /team rename X!",
                "Alice /team rename blue", "Alice /team rename Crimson", "Alice /team rename Scarlet");
        has(out, "[Bob] Only the team owner can rename the team.",
                "[Alice] New team name does not match the required format", "[Alice] Team name 'blue' is already in use.",
                "[Alice] Your team has been renamed to 'Crimson'!", "[Alice] You need $1000.00 to rename your team.");
    }

    @Test
    void motdIsSetAndShownOnJoin() throws Exception {
        // Runs of spaces in the MOTD come out as single spaces. Carol, a member, cannot set it,
        // and it is shown to Bob when he joins again.
        String out = new ServerRun(folder, null, RED).run("Alice /team motd Hold the   line", "Carol /team motd Mine now", "quit Bob", "join Bob");
        has(out, "[Alice] Team MOTD set to: Hold the line", "[Carol] Alice has updated the team MOTD: Hold the line",
                "[Carol] Only the team owner or officers can set the MOTD.", "[Bob] Team MOTD: Hold the line");
    }

    @Test
    void rolePrefixToggles() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        // With the prefix on, others see Bob's role in his chat and in his display name, but not
        // in his tab list name.
        String out = server.run("Alice /team promote Bob", "Bob /team roles toggle", "Bob hello", "who");
        has(out, "[Bob] Role prefix in chat enabled.", "[Dave] [Officer] ", "Bob: tab list '[Red] Bob', display name '[Red] [Officer] Bob'");
        out = server.run("Bob /team roles toggle", "Bob /team roles", "Bob hi", "who");
        // Toggling again removes the prefix, and '/team roles' without 'toggle' only prints the
        // usage line.
        has(out, "[Bob] Role prefix in chat disabled.", "[Bob] Usage: /team roles toggle", "display name '[Red] Bob'");
        lacks(out, "[Officer]");
    }

    @Test
    void teamChatReachesOnlyTheTeam() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        // Team chat goes to members only, so Dave, who has no team, receives nothing.
        String out = server.run("Bob /team chat", "Bob plan at dawn");
        has(out, "[Bob] Only team members can see your messages now.", "[Alice] [Team] Bob: plan at dawn",
                "[Carol] [Team] Bob: plan at dawn");
        lacks(out, "[Dave]");
        // Turning team chat off returns Bob to public chat with his team tag.
        has(server.run("Bob /team chat", "Bob hello all"), "[Bob] Now everyone can see your messages.", "[Red] Bob: hello all");
        // Dave has no team, so the toggle is refused. His next message is expected nowhere in the
        // output, and the one after it is public.
        out = server.run("Dave /team chat", "Dave anyone?", "Dave again");
        has(out, "[Dave] You are not in a team. Team chat disabled.", "[Alice] Dave: again");
        lacks(out, "anyone?");
    }

    @Test
    void namesCarryTheTagUntilQuit() throws Exception {
        ServerRun server = new ServerRun(folder, null, RED);
        // Teamless Dave chats without a tag, while Alice's tag shows in her chat, tab list name,
        // display name and name tag.
        has(server.run("Dave hi", "Alice hello", "who"), "[Bob] Dave: hi", "[Red] Alice: hello",
                "Alice: tab list '[Red] Alice', display name '[Red] Alice', name tag '[Red] Alice', at");
        // The reference is kept before the quit because Bukkit.getPlayer finds only online
        // players. The asserts then show that all three names are plain again after quitting.
        Player alice = Bukkit.getPlayer("Alice");
        server.run("quit Alice");
        assertEquals("Alice", alice.getPlayerListName());
        assertEquals("Alice", alice.getDisplayName());
        assertEquals("Alice", alice.getCustomName());
    }
}
