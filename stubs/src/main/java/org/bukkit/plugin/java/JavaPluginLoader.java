// Stand-in for Bukkit: loads a plugin as a Bukkit server does. It reads plugin.yml (flat "key: value"
// lines) from the plugin's jar or class path, creates the class named by main, hands it the server
// and its description, and enables it.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPluginLoader {
	public static void loadPlugin(Server server, ClassLoader loader) throws Exception {
		Map<String, String> yml = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					yml.put(line.substring(0, colon).trim(), line.substring(colon+1).trim());
				}
			}
		}
		// A missing name or main is not rejected here, unlike Bukkit, which throws
		// InvalidDescriptionException.
		PluginDescriptionFile description = new PluginDescriptionFile(yml.get("name"), yml.get("main"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.description = description;
		// Calls no onLoad first, as Bukkit does.
		plugin.onEnable();
	}
}
