/*
 * Holds one pending alliance request as the requesting team's name, the invited team's name and
 * the creation time in milliseconds, all fixed at construction.
 */
package com.yourname.teams999;

class AllianceInvite {
    private String senderTeam;
    private String targetTeam;
    private long timestamp;

    public AllianceInvite(String senderTeam, String targetTeam, long timestamp) {
        this.senderTeam = senderTeam;
        this.targetTeam = targetTeam;
        this.timestamp = timestamp;
    }

    public String getSenderTeam() { return senderTeam; }
    public String getTargetTeam() { return targetTeam; }
    public long getTimestamp() { return timestamp; }
}
