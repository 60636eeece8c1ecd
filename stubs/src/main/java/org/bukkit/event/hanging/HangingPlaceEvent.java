// Stand-in for Bukkit: a player hangs a painting or another hanging entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class HangingPlaceEvent extends HangingEvent implements Cancellable {
	private final Player player;

	public HangingPlaceEvent(Hanging hanging, Player player) {
		super(hanging);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
