// Stand-in for Bukkit: an entity that lives and dies.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
