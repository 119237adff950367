// Stand-in for the Bukkit API (no registry serves it): an arrow or other projectile, and who shot it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
