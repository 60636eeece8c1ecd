// Stand-in for Bukkit: anything in a world that is not a block.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
	UUID getUniqueId();

	Location getLocation();
}
