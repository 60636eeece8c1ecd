// Stand-in for Bukkit: the base of the hanging events, holding the hanging entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

public abstract class HangingEvent extends Event {
	protected final Hanging hanging;

	public HangingEvent(Hanging hanging) {
		this.hanging = hanging;
	}

	public Hanging getEntity() {
		return hanging;
	}
}
