// Stand-in for Bukkit: a world, as far as MyPlugin reads it.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public interface World {
	List<Entity> getEntities();
}
