/*
 * Holds one team in memory: its name, owner, officers, members, named homes, motd and the time of
 * its last rename. The getters return the live sets and home map, not copies, so callers change
 * the roster and homes by editing them directly.
 */
package com.yourname.teams999;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

class Team {
    private String name;
    private UUID owner;
    private Set<UUID> officers = new LinkedHashSet<>(); // The owner is in neither set
    private Set<UUID> members = new LinkedHashSet<>();
    private Map<String, Location> homes = new LinkedHashMap<>(); // Home name (lowercase) to location
    private String motd;
    private long lastRenameTimestamp;

    public Team(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public UUID getOwner() { return owner; }
    public Set<UUID> getOfficers() { return officers; }
    public Set<UUID> getMembers() { return members; }

    // The owner, the officers and the members together
    public Set<UUID> getAllMembers() {
        // The owner is added first, so it leads the order, then officers, then members; a UUID
        // already added appears once.
        Set<UUID> all = new LinkedHashSet<>();
        all.add(owner);
        all.addAll(officers);
        all.addAll(members);
        return all;
    }

    public Map<String, Location> getHomes() { return homes; }
    /**
     * All three home methods lowercase the name, so "Base" and "base" reach the same entry; a null
     * name throws NullPointerException.
     */
    public Location getHome(String homeName) { return homes.get(homeName.toLowerCase()); }
    public void setHome(String homeName, Location location) { homes.put(homeName.toLowerCase(), location); }
    public void removeHome(String homeName) { homes.remove(homeName.toLowerCase()); }

    public String getMotd() { return motd; }
    public void setMotd(String motd) { this.motd = motd; }
    public long getLastRenameTimestamp() { return lastRenameTimestamp; }
    public void setLastRenameTimestamp(long lastRenameTimestamp) { this.lastRenameTimestamp = lastRenameTimestamp; }
}
