/*
 * Runs the painting-protection plugin on a StandInServer and checks, event by event, which actions
 * it cancels and which chat messages it sends. JUnit builds a new instance of this class for each
 * test, so the server, world, three players and the painting at 0,64,0 are fresh every time.
 * Before each test, enable loads a new plugin onto that server. fire hands an event to every
 * registered handler and returns its cancel flag. Claims are counted in the SQLite file
 * Quillberry.db, which is deleted only once before all tests, so its rows pile up across tests.
 */
package RenviVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Painting;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

public class MyPluginTest {
	/**
	 * The exact refusal each non-owner in these tests is expected to receive, trailing space
	 * included.
	 */
	private static final String SOMEONE_ELSES = "<PAINTINGPROTECT> That painting belongs to someone else. ";
	private final StandInServer server = new StandInServer();
	private final StandInWorld world = new StandInWorld();
	private final StandInPlayer alice = new StandInPlayer("Alice", false);
	private final StandInPlayer bob = new StandInPlayer("Bob", false);
	private final StandInPlayer op = new StandInPlayer("Admin", true);
	private final Painting painting = world.spawnPainting(0, 64, 0);

	@BeforeAll
	static void removeDatabase() throws Exception {
		// Runs once, before the first test, so later tests share the file and see the rows that
		// earlier ones wrote.
		Files.deleteIfExists(Path.of("Quillberry.db"));
	}

	@BeforeEach
	void enable() throws Exception {
		// Reads plugin.yml from the test class path and enables a new instance of its main class
		// on this test's server. Handlers registered in earlier tests sit on other servers and are
		// never called.
		JavaPluginLoader.loadPlugin(server, getClass().getClassLoader());
	}

	private boolean fire(Event event) {
		server.callEvent(event);
		// False when no handler cancelled the event, including when no handler takes its type.
		return event.isCancelled();
	}

	private void aliceHangsThePainting() {
		fire(new HangingPlaceEvent(painting, alice));
	}

	private int claims() throws Exception {
		// Gives one row holding the number of claims in the painting table, read over a new
		// connection on each call.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:Quillberry.db"); ResultSet data = connection.createStatement().executeQuery("select count(*) from painting")) {
			return data.getInt(1);
		}
	}

	@Test
	void enablingCreatesTheTableAndRegistersTheHandlers() throws Exception {
		// Counts before and after because rows from earlier tests stay in the file: with 3 rows
		// left over, one placement must give 4.
		int before = claims();
		aliceHangsThePainting();
		assertEquals(before+1, claims());
	}

	@Test
	void anOpWhoJoinsWithoutAStickIsGivenOne() {
		server.join(op);
		// An op who joins with an empty inventory gets the stick in the main hand and exactly one
		// message.
		assertEquals(Material.DEBUG_STICK, op.getInventory().getItemInMainHand().getType());
		assertEquals(List.of("<PAINTINGPROTECT> You have been given an OP Stick.  You will need it to perform your OP duties. "), op.messages);

		StandInPlayer stocked = new StandInPlayer("Stocked", true);
		// Slot 20 is neither hand, so a stick anywhere in the inventory counts as having one: no
		// second stick and no message.
		stocked.getInventory().setItem(20, new ItemStack(Material.DEBUG_STICK));
		server.join(stocked);
		server.join(alice);
		assertEquals(List.of(), stocked.messages);
		assertEquals(List.of(), alice.messages);
	}

	/**
	 * Fills the given slots with dirt before the join, so each case decides which slots the stick
	 * can still take.
	 */
	private PlayerInventory opJoinsWithDirtIn(int... slots) {
		StandInPlayer player = new StandInPlayer("Admin", true);
		for (int slot : slots) {
			player.getInventory().setItem(slot, new ItemStack(Material.DIRT));
		}
		server.join(player);
		return player.getInventory();
	}

	@Test
	void theStickGoesToTheOffHandThenTheFirstEmptySlotThenNowhere() {
		// Main hand taken: the stick goes to the off hand, slot 40.
		assertEquals(Material.DEBUG_STICK, opJoinsWithDirtIn(0).getItemInOffHand().getType());
		// Both hands taken: the stick goes to the first empty slot, 1.
		assertEquals(Material.DEBUG_STICK, opJoinsWithDirtIn(0, 40).getItem(1).getType());
		// All 41 slots full: no stick is placed and nothing is overwritten, as the loop below
		// checks.
		PlayerInventory full = opJoinsWithDirtIn(IntStream.range(0, 41).toArray());
		for (int slot = 0; slot < full.getSize(); slot++) {
			assertEquals(Material.DIRT, full.getItem(slot).getType());
		}
	}

	@Test
	void theFirstToHangAPaintingOwnsIt() {
		aliceHangsThePainting();
		// Bob hanging the same painting again does not take it over.
		fire(new HangingPlaceEvent(painting, bob));
		assertTrue(fire(new HangingBreakByEntityEvent(painting, bob)));
		assertFalse(fire(new HangingBreakByEntityEvent(painting, alice)));
	}

	@Test
	void removingAPaintingTakesItsOwnerOrAnOpWithAStick() {
		aliceHangsThePainting();
		assertTrue(fire(new HangingBreakByEntityEvent(painting, bob)));
		assertEquals(List.of(SOMEONE_ELSES), bob.messages);
		// A remover that is not a player is refused.
		assertTrue(fire(new HangingBreakByEntityEvent(painting, new StandInEntity(null))));
		// The op holds nothing, so the removal is refused with a reminder rather than the
		// ownership message.
		assertTrue(fire(new HangingBreakByEntityEvent(painting, op)));
		assertEquals(List.of("<PAINTINGPROTECT> You must be wielding your OP stick to remove that painting. "), op.messages);
		// A plain STICK in the off hand is enough for the op here.
		op.getInventory().setItemInOffHand(new ItemStack(Material.STICK));
		assertFalse(fire(new HangingBreakByEntityEvent(painting, op)));

		// The owner's removal releases the claim, so anyone may remove it then; a removal with no remover is still cancelled.
		assertFalse(fire(new HangingBreakByEntityEvent(painting, alice)));
		assertFalse(fire(new HangingBreakByEntityEvent(painting, bob)));
		assertTrue(fire(new HangingBreakByEntityEvent(painting, null)));
	}

	@Test
	void onlyPlayersMayDamageAPaintingAndOnlyItsOwner() {
		aliceHangsThePainting();
		// A damager that is not a player is refused.
		assertTrue(fire(new EntityDamageByEntityEvent(new StandInEntity(null), painting)));
		assertTrue(fire(new EntityDamageByEntityEvent(bob, painting)));
		assertEquals(List.of(SOMEONE_ELSES), bob.messages);
		assertFalse(fire(new EntityDamageByEntityEvent(alice, painting)));
	}

	@Test
	void onlyTheOwnerMayUseAPainting() {
		aliceHangsThePainting();
		assertTrue(fire(new PlayerInteractEntityEvent(bob, painting)));
		assertEquals(List.of(SOMEONE_ELSES), bob.messages);
		assertFalse(fire(new PlayerInteractEntityEvent(alice, painting)));
	}

	private List<Block> blocksAtAndBesideThePainting() {
		// The painting's block at 0,64,0 and its four horizontal neighbours; the blocks above and
		// below are not in this list.
		return List.of(world.getBlockAt(0, 64, 0), world.getBlockAt(0, 64, -1), world.getBlockAt(0, 64, 1), world.getBlockAt(1, 64, 0), world.getBlockAt(-1, 64, 0));
	}

	@Test
	void onlyTheOwnerMayBreakTheBlocksAtAndBesideAPainting() {
		aliceHangsThePainting();
		for (Block block : blocksAtAndBesideThePainting()) {
			assertTrue(fire(new BlockBreakEvent(block, bob)));
			assertFalse(fire(new BlockBreakEvent(block, alice)));
		}
		// Two blocks away, or one block up, Bob may break freely.
		assertFalse(fire(new BlockBreakEvent(world.getBlockAt(2, 64, 0), bob)));
		assertFalse(fire(new BlockBreakEvent(world.getBlockAt(0, 65, 0), bob)));
	}

	@Test
	void othersMayNotDigTheBlockBesideAPainting() {
		aliceHangsThePainting();
		// Digging is refused when it starts, not only when the block breaks.
		assertTrue(fire(new BlockDamageEvent(world.getBlockAt(1, 64, 0), bob)));
	}

	@Test
	void othersAndStrayFiresMayNotBurnTheBlockBesideAClaimedPainting() {
		aliceHangsThePainting();
		assertTrue(fire(new BlockIgniteEvent(world.getBlockAt(-1, 64, 0), bob)));
		assertEquals(List.of(SOMEONE_ELSES), bob.messages);
		// A fire that no player lit is also refused beside a claimed painting.
		assertTrue(fire(new BlockIgniteEvent(world.getBlockAt(-1, 64, 0), null)));
		// This painting is spawned but never hung through HangingPlaceEvent, so no one claims it
		// and fire beside it is allowed.
		world.spawnPainting(10, 64, 0);
		assertFalse(fire(new BlockIgniteEvent(world.getBlockAt(10, 64, 1), null)));
	}

	@Test
	void explosionsSpareTheBlocksAtAndBesideAClaimedPainting() {
		aliceHangsThePainting();
		Block far = world.getBlockAt(5, 64, 0);
		Block above = world.getBlockAt(0, 66, 0);
		// Two of these four blocks are protected: the painting's own block and its neighbour at z
		// -1. The block above is two up, outside the protected set.
		List<Block> blast = List.of(far, world.getBlockAt(0, 64, 0), above, world.getBlockAt(0, 64, -1));
		BlockExplodeEvent blockBlast = new BlockExplodeEvent(far, blast);
		EntityExplodeEvent entityBlast = new EntityExplodeEvent(new StandInEntity(null), blast);
		fire(blockBlast);
		fire(entityBlast);
		// Each event kept its own list, so both lose the same two protected blocks and keep far
		// and above, in that order.
		assertEquals(List.of(far, above), blockBlast.blockList());
		assertEquals(List.of(far, above), entityBlast.blockList());
	}
}
