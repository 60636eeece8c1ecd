// Stand-in for Bukkit: a block explodes. The event keeps its own copy of the block list, so a block that a handler removes stays out of the blast.
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
	private final List<Block> blocks;

	public BlockExplodeEvent(Block block, List<Block> blocks) {
		super(block);
		this.blocks = new ArrayList<>(blocks);
	}

	public List<Block> blockList() {
		return blocks;
	}
}
