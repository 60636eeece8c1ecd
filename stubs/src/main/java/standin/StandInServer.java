// Stand-in for Bukkit: the host's part. It keeps the players who joined, and as its own PluginManager it records each
// listener's @EventHandler methods and invokes every one whose parameter takes the event.
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInServer implements Server, PluginManager {
	private record Handler(Listener listener, Method method) {
	}

	private final List<Handler> handlers = new ArrayList<>();
	private final List<StandInPlayer> players = new ArrayList<>();

	public void join(StandInPlayer player) {
		players.add(player);
		callEvent(new PlayerJoinEvent(player));
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Player getPlayer(UUID id) {
		for (StandInPlayer player : players) {
			if (player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public OfflinePlayer[] getOfflinePlayers() {
		return players.toArray(new OfflinePlayer[0]);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Finds public methods only; Bukkit also finds non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method));
			}
		}
	}

	@Override
	public void callEvent(Event event) {
		// Runs handlers in registration order, ignoring priority, and rethrows failures; Bukkit
		// orders them by priority and logs a handler's exception.
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException oops) {
					throw new IllegalStateException(oops);
				}
			}
		}
	}
}
