// Stand-in for Bukkit: a player who is online.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, OfflinePlayer {
	boolean isOp();

	PlayerInventory getInventory();

	void sendMessage(String message);

	void updateInventory();
}
