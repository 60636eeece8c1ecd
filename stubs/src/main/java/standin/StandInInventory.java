// Stand-in for Bukkit: a player's 41 slots. The main hand is the held slot, 0, and the off hand is slot 40. An empty
// hand reads as AIR of amount 0, an empty slot as null.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInInventory implements PlayerInventory {
	/**
	 * Fixed here; Bukkit's main hand follows the held slot, 0 to 8.
	 */
	private static final int MAIN_HAND = 0;
	private static final int OFF_HAND = 40;
	private final ItemStack[] slots = new ItemStack[41];

	private ItemStack hand(int slot) {
		return (slots[slot] == null) ? new ItemStack(Material.AIR, 0) : slots[slot];
	}

	@Override
	public ItemStack getItemInMainHand() {
		return hand(MAIN_HAND);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return hand(OFF_HAND);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		slots[MAIN_HAND] = item;
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		slots[OFF_HAND] = item;
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	@Override
	public ItemStack getItem(int index) {
		return slots[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}
}
