// Stand-in for Bukkit: a plugin as the server sees it.
package org.bukkit.plugin;

public interface Plugin {
}
