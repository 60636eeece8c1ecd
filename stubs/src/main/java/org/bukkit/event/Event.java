// Stand-in for Bukkit: the base of every event. The cancel flag stands here once, for the events that are Cancellable.
package org.bukkit.event;

/**
 * Has no getHandlers, unlike Bukkit's Event, which requires it.
 */
public abstract class Event {
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
