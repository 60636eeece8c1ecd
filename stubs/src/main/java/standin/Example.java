// Stand-in for Bukkit: the start example. It starts the stand-in server, loads and enables the plugin
// jar named by its argument through its plugin.yml, and plays a short scene, printing each event,
// whether it was cancelled, and every chat message. A plugin that fails to load or enable fails it.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.Painting;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Example {
	private static final StandInServer server = new StandInServer();

	public static void main(String[] args) throws Exception {
		URLClassLoader jar = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Example.class.getClassLoader());
		// Bukkit's JavaPluginLoader has no static loadPlugin taking a server and a class loader;
		// its loadPlugin is an instance method taking a jar File.
		JavaPluginLoader.loadPlugin(server, jar);
		StandInWorld world = new StandInWorld();
		StandInPlayer alice = join("Alice", false);
		StandInPlayer bob = join("Bob", false);
		join("Admin", true);

		Painting painting = world.spawnPainting(0, 64, 0);
		report("Alice hangs a painting at 0,64,0", new HangingPlaceEvent(painting, alice));
		report("Bob removes the painting", new HangingBreakByEntityEvent(painting, bob));
		report("Bob breaks the block at 1,64,0", new BlockBreakEvent(world.getBlockAt(1, 64, 0), bob));
		EntityExplodeEvent blast = new EntityExplodeEvent(new StandInEntity(null), List.of(world.getBlockAt(0, 64, 0), world.getBlockAt(30, 64, 30)));
		report("TNT explodes over 0,64,0 and 30,64,30", blast);
		for (Block block : blast.blockList()) {
			System.out.println("  destroyed: "+block.getLocation().getBlockX()+","+block.getLocation().getBlockY()+","+block.getLocation().getBlockZ());
		}
		report("Alice removes the painting", new HangingBreakByEntityEvent(painting, alice));
		report("Bob breaks the block at 1,64,0 once the claim is released", new BlockBreakEvent(world.getBlockAt(1, 64, 0), bob));
	}

	private static StandInPlayer join(String name, boolean op) {
		StandInPlayer player = new StandInPlayer(name, op);
		server.join(player);
		System.out.println(name+(op ? " (op)" : "")+" joins");
		printMessages();
		return player;
	}

	private static void report(String what, Event event) {
		server.callEvent(event);
		System.out.println(what+": "+(event.isCancelled() ? "cancelled" : "allowed"));
		printMessages();
	}

	private static void printMessages() {
		for (OfflinePlayer offlinePlayer : server.getOfflinePlayers()) {
			StandInPlayer player = (StandInPlayer) offlinePlayer;
			for (String message : player.messages) {
				System.out.println("  to "+player.getName()+": "+message);
			}
			player.messages.clear();
		}
	}
}
