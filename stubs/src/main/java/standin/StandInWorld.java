// Stand-in for Bukkit: a world that holds entities, and hands out blocks at any position.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Painting;

public class StandInWorld implements World {
	private static class StandInPainting extends StandInEntity implements Painting {
		StandInPainting(Location location) {
			super(location);
		}
	}

	private final List<Entity> entities = new ArrayList<>();

	public Painting spawnPainting(int x, int y, int z) {
		Painting painting = new StandInPainting(new Location(this, x, y, z));
		entities.add(painting);
		return painting;
	}

	public Block getBlockAt(int x, int y, int z) {
		Location location = new Location(this, x, y, z);
		// Each call gives a new block that equals only itself, unlike Bukkit's.
		return () -> location;
	}

	@Override
	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}
}
