// Stand-in for Bukkit: the item types that MyPlugin names, AIR for an empty hand, and DIRT, a plain item to fill slots with.
package org.bukkit;

public enum Material {
	AIR, DIRT, STICK, DEBUG_STICK
}
