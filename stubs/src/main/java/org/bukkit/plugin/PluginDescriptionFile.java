// Stand-in for Bukkit: what a plugin's plugin.yml says of it.
package org.bukkit.plugin;

public class PluginDescriptionFile {
	private final String name;
	private final String main;

	public PluginDescriptionFile(String name, String main) {
		this.name = name;
		this.main = main;
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}
}
