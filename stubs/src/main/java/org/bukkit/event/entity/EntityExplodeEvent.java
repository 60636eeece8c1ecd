// Stand-in for Bukkit: an entity explodes. The event keeps its own copy of the block list, so a block that a handler removes stays out of the blast.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
	private final List<Block> blocks;

	public EntityExplodeEvent(Entity entity, List<Block> blocks) {
		super(entity);
		this.blocks = new ArrayList<>(blocks);
	}

	public List<Block> blockList() {
		return blocks;
	}
}
