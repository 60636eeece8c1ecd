// Stand-in for Bukkit: the base of a plugin. JavaPluginLoader, beside it, hands it the server and its description.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	Server server;
	PluginDescriptionFile description;

	public final Server getServer() {
		return server;
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * Bukkit's JavaPlugin also has onLoad and onDisable.
	 */
	public void onEnable() {
	}
}
