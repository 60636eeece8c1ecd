// Stand-in for Bukkit: a player's slots and hands.
package org.bukkit.inventory;

public interface PlayerInventory {
	ItemStack getItemInMainHand();

	ItemStack getItemInOffHand();

	void setItemInMainHand(ItemStack item);

	void setItemInOffHand(ItemStack item);

	int getSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);
}
