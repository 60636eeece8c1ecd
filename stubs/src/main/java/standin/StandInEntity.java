// Stand-in for Bukkit: an entity with its own UUID, such as a TNT or an arrow; the base of the players and paintings.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class StandInEntity implements Entity {
	private final UUID id = UUID.randomUUID();
	private final Location location;

	public StandInEntity(Location location) {
		this.location = location;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public Location getLocation() {
		// Can be null, unlike Bukkit's entity locations.
		return location;
	}
}
