// Stand-in for Bukkit: a player with a name, an op flag, an inventory and the chat messages they were sent.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
	public final List<String> messages = new ArrayList<>();
	private final PlayerInventory inventory = new StandInInventory();
	private final String name;
	private final boolean op;

	public StandInPlayer(String name, boolean op) {
		super(null);
		this.name = name;
		this.op = op;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	/**
	 * Does nothing, where Bukkit resends the inventory to the client.
	 */
	@Override
	public void updateInventory() {
	}
}
