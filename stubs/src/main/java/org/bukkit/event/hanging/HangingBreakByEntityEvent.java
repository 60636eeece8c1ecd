// Stand-in for Bukkit: an entity removes a hanging entity; the remover may be null.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;

public class HangingBreakByEntityEvent extends HangingEvent implements Cancellable {
	private final Entity remover;

	public HangingBreakByEntityEvent(Hanging hanging, Entity remover) {
		super(hanging);
		this.remover = remover;
	}

	public Entity getRemover() {
		return remover;
	}
}
