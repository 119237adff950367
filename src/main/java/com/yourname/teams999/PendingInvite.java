/*
 * Holds one invitation record, made up of the target team, the inviter's UUID and a timestamp, all
 * set once by the constructor and then only read.
 */
package com.yourname.teams999;

import java.util.UUID;

class PendingInvite {
    private Team team;
    private UUID inviter;
    private long timestamp;

    public PendingInvite(Team team, UUID inviter, long timestamp) {
        this.team = team;
        this.inviter = inviter;
        this.timestamp = timestamp;
    }

    public Team getTeam() { return team; }
    public UUID getInviter() { return inviter; }
    public long getTimestamp() { return timestamp; }
}
