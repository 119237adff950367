// Stand-in for the Bukkit API (no registry serves it): anything in a world that can be hit.
package org.bukkit.entity;

public interface Entity {
}
