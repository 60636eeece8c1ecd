// Stand-in for Bukkit: the order of handlers; MyPlugin uses only NORMAL.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit has five more priorities.
	 */
	NORMAL
}
