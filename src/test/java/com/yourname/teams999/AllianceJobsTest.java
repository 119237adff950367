/*
 * Checks the alliance commands end to end by feeding console lines through ServerRun and searching
 * the printed output, where each message a player receives follows that player's name in brackets.
 * Every test starts a fresh server in its own temporary folder. The TEAMS lines run first, inside
 * the constructor, and their output is discarded. RED_AND_BLUE_ALLIED is run on top when a test
 * needs Red and Blue allied. Because run returns only what was printed since the previous call,
 * each assertion sees just the output of its own batch of lines.
 */
package com.yourname.teams999;

import static com.yourname.teams999.ServerRun.has;
import static com.yourname.teams999.ServerRun.lacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AllianceJobsTest {
    // Red: Alice the owner, Dave a member; Blue: Bob; Green: Carol; Erin has no team
    static final String[] TEAMS = {"join Alice", "join Bob", "join Carol", "join Dave", "join Erin",
        "Alice /team create Red", "Bob /team create Blue", "Carol /team create Green", "Alice /team invite Dave", "Dave /team accept"};
    /**
     * Red's owner invites Blue and Blue's owner accepts, so these lines only work after TEAMS has
     * created both teams and their owners.
     */
    static final String[] RED_AND_BLUE_ALLIED = {"Alice /ally invite Blue", "Bob /ally accept"};

    @TempDir
    File folder;

    @Test
    void inviteAcceptDeclineAndBreak() throws Exception {
        ServerRun server = new ServerRun(folder, null, TEAMS);
        has(server.run(RED_AND_BLUE_ALLIED), "[Alice] Alliance invitation sent to team 'Blue'.",
                "[Bob] Your team has been invited to form an alliance with team 'Red'.",
                "[Bob] You have formed an alliance with team 'Red'!", "[Alice] Team 'Blue' has accepted your alliance invitation!");
        // The team is named in lower case here: Bob's reply echoes 'red' as typed, while Alice's
        // notice uses Blue's stored name.
        has(server.run("Bob /ally break red"), "[Bob] You have broken your alliance with team 'red'.",
                "[Alice] Team 'Blue' has broken their alliance with you.");
        // The decline consumes Carol's pending invitation, so the accept that follows finds none.
        has(server.run("Carol /ally invite Red", "Alice /ally decline", "Alice /ally accept"),
                "[Alice] You have declined the alliance invitation.", "[Carol] Team 'Red' has declined your alliance invitation.",
                "[Alice] Your team has no pending alliance invitations.");
    }

    @Test
    void allianceRefusals() throws Exception {
        // Each line draws one refusal. Carol's invite is refused because Alice's invitation to
        // Blue is still pending. Dave is refused for accepting and declining because he is not
        // Red's owner. Once Bob accepts, Alice's repeat invite meets an existing alliance, and
        // breaking with Green fails because the two teams were never allied.
        String out = new ServerRun(folder, null, TEAMS).run("Erin /ally invite Red", "Dave /ally invite Blue", "Alice /ally invite Nope",
                "Alice /ally invite red", "Alice /ally invite Blue", "Carol /ally invite Blue", "Dave /ally accept",
                "Dave /ally decline", "Bob /ally accept", "Alice /ally invite Blue", "Alice /ally break Green",
                "Dave /ally break Blue");
        has(out, "[Erin] You are not in a team.", "[Dave] Only the team owner can manage alliances.",
                "[Alice] Team 'Nope' not found.", "[Alice] You cannot ally with your own team.",
                "[Carol] This team already has a pending alliance invitation.",
                "[Dave] Only the team owner can accept alliance invitations.",
                "[Dave] Only the team owner can decline alliance invitations.",
                "[Alice] You are already allied with this team.", "[Alice] You are not allied with this team.",
                "[Dave] Only the team owner can break alliances.");
    }

    @Test
    void allyChatReachesOwnAndAlliedTeams() throws Exception {
        ServerRun server = new ServerRun(folder, null, TEAMS);
        server.run(RED_AND_BLUE_ALLIED);
        // Dave first turns team chat on and then switches to ally chat; the lacks check below
        // shows nothing went out marked as team chat.
        String out = server.run("Dave /team chat", "Dave /ally chat", "Dave hold the bridge");
        has(out, "[Dave] Only allied members can see your messages now.", "[Alice] [Ally] [Red] Dave: hold the bridge",
                "[Bob] [Ally] [Red] Dave: hold the bridge", "[Dave] [Ally] [Red] Dave: hold the bridge");
        lacks(out, "[Carol] [Ally]", "[Erin] [Ally]", "[Team]");
        // A second toggle returns Dave to public chat, where even Erin, who has no team, sees the
        // message with Red's tag.
        has(server.run("Dave /ally chat", "Dave open again"), "[Dave] Now everyone can see your messages.", "[Erin] [Red] ");
        // Erin has no team, so the toggle is refused. Her first message is expected nowhere in the
        // output, while the next one is public.
        out = server.run("Erin /ally chat", "Erin anyone?", "Erin again");
        has(out, "[Erin] You are not in a team. Ally chat disabled.", "[Alice] Erin: again");
        lacks(out, "anyone?");
    }

    @Test
    void alliesCannotHurtEachOther() throws Exception {
        ServerRun server = new ServerRun(folder, null, TEAMS);
        server.run(RED_AND_BLUE_ALLIED);
        // Hits are cancelled and the attacker warned whichever allied team strikes first.
        has(server.run("attack Dave Bob", "attack Bob Alice"), "[Dave] You cannot harm your allies!", "Dave hits Bob: cancelled",
                "[Bob] You cannot harm your allies!", "Bob hits Alice: cancelled");
        // On the default config, hits go through between teammates, against an unallied team and
        // to or from a player without a team.
        String out = server.run("attack Alice Dave", "attack Alice Carol", "attack Erin Bob", "attack Bob Erin");
        has(out, "Alice hits Dave: the hit went through", "Alice hits Carol: the hit went through",
                "Erin hits Bob: the hit went through", "Bob hits Erin: the hit went through");
        lacks(out, "cannot harm");
        // An arrow that Dave shot at Bob
        Projectile arrow = () -> Bukkit.getPlayer("Dave");
        // The damager here is the arrow rather than Dave, so this cancellation shows that the
        // check follows a projectile back to its shooter.
        assertTrue(Bukkit.getPluginManager().callEvent(new EntityDamageByEntityEvent(arrow, Bukkit.getPlayer("Bob"))).isCancelled());
        // Once the alliance is broken, the same hit that was cancelled above goes through.
        has(server.run("Alice /ally break Blue", "attack Dave Bob"), "Dave hits Bob: the hit went through");
    }

    @Test
    void friendlyFireLetsAlliesHurtEachOther() throws Exception {
        // Writing alliances.friendly-fire as true before start-up turns off the protection between
        // allies.
        ServerRun server = new ServerRun(folder, "alliances:\n  friendly-fire: true\n", TEAMS);
        server.run(RED_AND_BLUE_ALLIED);
        has(server.run("attack Dave Bob"), "Dave hits Bob: the hit went through");
    }
}
