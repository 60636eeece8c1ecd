// Stand-in for Bukkit: the server as a plugin sees it.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	Player getPlayer(UUID id);

	OfflinePlayer[] getOfflinePlayers();
}
