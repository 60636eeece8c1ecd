/*
 * Guards paintings on a server by recording who hung each one and blocking other players from
 * removing, damaging, using or exposing it. When a painting is placed, its UUID and the placer's
 * UUID are hex-encoded and inserted into a SQLite table keyed by painting. The protective handlers
 * then look the owner up by painting UUID, opening and closing a fresh connection for each lookup.
 * Owners act freely, ops act only while holding a plain stick or the debug stick, and other
 * players have the event cancelled with a chat message. onEnable must run first, since it sets the
 * shared logger and description used by every log line and creates the table.
 */
package RenviVio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPlugin extends JavaPlugin implements Listener, CommandExecutor {
	/**
	 * Item handed to ops on join; opStick accepts it alongside a plain stick as the op override.
	 */
	private static final Material OP_STICK = Material.DEBUG_STICK;
	/**
	 * Relative file name, so the SQLite JDBC driver creates or opens it against the server
	 * process's working directory; every SQL helper reopens this same file.
	 */
	private static final String DB_NAME = "Quillberry.db";
	
	// Set up some plugin wide globals.
	private static Logger logger = null;
	/**
	 * Both statics stay null until onEnable runs, and every method that logs dereferences them, so
	 * no handler or SQL helper may be called before onEnable.
	 */
	private static PluginDescriptionFile pdfFile = null;
	
	@Override
	public void onEnable() {
	
		// Must be set before sqlInit below, because the SQL helpers build their log prefixes from
		// the plugin name.
		pdfFile = getDescription();
		
		// Set up an event handler for our events.
		getServer().getPluginManager().registerEvents(this, this);
		
		// Set up the logger for use by all our methods.
		logger = Logger.getLogger("Minecraft");
		// Each log line is prefixed with the plugin name in square brackets, matching the format
		// used by every other log call in this class.
		logger.info("["+pdfFile.getName()+"] Protects paintings from theives and griefers. ");
		logger.info("["+pdfFile.getName()+"] Does not protect paintings from being moved or destroyed -- use a grief protection or plot claim plugin for that. ");
		
		// Runs last so the logger and description exist if table creation fails and has to be
		// logged.
		sqlInit(DB_NAME);
	}
	
	//
	// Server Event Handlers
	//
		
	@EventHandler(priority=EventPriority.NORMAL)
	public void playerJoin(PlayerJoinEvent event) {
		// Only ops are handled; the check scans both hands and every inventory slot, so an op
		// already carrying the debug stick anywhere receives no second one.
		Player player = event.getPlayer();

		// If they're an op and they don't have a stick in their inventory, give them one. 
		if (player.isOp() && !playerHasItem(player, OP_STICK)) {
			// Runs on every join, so an op who drops or loses the stick gets a new one at the next
			// login.
			giveStick(player);
		}
	}
	
	/**
	 * Returns true when either hand holds a plain stick or the debug stick; the main hand is
	 * checked before the off hand, but any one of the four matches gives the same result.
	 */
	private boolean opStick(Player player) {
		boolean stick = false;
		if (player.getInventory().getItemInMainHand().getType().equals(Material.STICK)) {
			stick = true;
		} else if (player.getInventory().getItemInOffHand().getType().equals(Material.STICK)) {
			stick = true;
		} else
		if (player.getInventory().getItemInMainHand().getType().equals(OP_STICK)) {
			stick = true;
		} else if (player.getInventory().getItemInOffHand().getType().equals(OP_STICK)) {
			stick = true;
		};
		return stick;
	}
	
	/**
	 * Checks the hands first, then every slot from the highest index down to 0, returning on the
	 * first stack whose type equals the material; null slots are skipped so empty slots cannot
	 * throw.
	 */
	private boolean playerHasItem(Player player, Material material) {
		PlayerInventory inventory = player.getInventory();
		Material inventoryMaterial = null;
		
		if (inventory.getItemInMainHand().getType().equals(material)) {
			return true;
		} else if (inventory.getItemInOffHand().getType().equals(material)) {
			return true;
		} else {
			// Search the main inventory from the last slot down.
			for (int inventoryIx=(inventory.getSize()-1); inventoryIx>=0; inventoryIx--) {
				if (inventory.getItem(inventoryIx) != null) {
					inventoryMaterial = inventory.getItem(inventoryIx).getType();
	
					// Identity comparison is enough here because Material is an enum.
					if (inventoryMaterial == material) {
						
						// Returns at the first match, so slot order only affects speed, not the
						// result.
						return true;
					}
				}
			}
		}
		
		// Reached only when both hands and every non-null slot hold some other material.
		return false;
	}
	
	/**
	 * Gives exactly one debug stick, tells the player, and logs the grant; placement follows
	 * giveItemToPlayer's hand-first order.
	 */
	private void giveStick(Player player) {
		ItemStack item = new ItemStack(OP_STICK);
		giveItemToPlayer(player, item);
		player.sendMessage("<PAINTINGPROTECT> You have been given an OP Stick.  You will need it to perform your OP duties. ");
		logger.info("["+pdfFile.getName()+"] OP player '" + player.getName() + "' was given an OP Stick. ");
	}
	
	/**
	 * Places the item in the first free spot in this order: main hand, off hand, then inventory
	 * slots from index 0 upward, calling updateInventory after the write so the client sees it.
	 */
	private void giveItemToPlayer(Player player, ItemStack item) {
		boolean searching = true;
		
		PlayerInventory inventory = player.getInventory();

		// A hand counts as free when its stack amount is 0.
		if (inventory.getItemInMainHand().getAmount() == 0) {
			inventory.setItemInMainHand(item);
			player.updateInventory();
		} else {
			if (inventory.getItemInOffHand().getAmount() == 0) {
				inventory.setItemInOffHand(item);
				player.updateInventory();
			} else {
				int invIx = 0;
				// Ends either when a null slot is filled or when the index reaches the inventory
				// size; in the second case the item is not given and only a warning is logged.
				while (searching) {
					if (invIx >= inventory.getSize()) {
						logger.warning("["+pdfFile.getName()+"] Player '"+player.getName()+"' has no empty inventory slots to be given '"+item.toString()+"'. ");
						searching = false;
					} else if (inventory.getItem(invIx) == null) {						
						inventory.setItem(invIx, item);
						player.updateInventory();
						searching = false;
					}
					// Still incremented after a successful placement, but the loop has already
					// been told to stop, so it has no effect.
					invIx++;
				}
			}
		}
	}
	
	/**
	 * Looks up the online player first and, only if no non-empty name was found, scans every known
	 * offline player for a matching UUID; returns null when neither source knows the UUID.
	 */
	@SuppressWarnings("unused")
	private String getPlayerNameFromUuid(UUID uuid) {
		String name = null;
		OfflinePlayer [] offlinePlayers;
		int playerIndex = 0;

		// getPlayer returns null for players not currently online, so each nested check guards the
		// next call.
		if (getServer().getPlayer(uuid) != null) {
			if (getServer().getPlayer(uuid).getName() != null) {
				if (getServer().getPlayer(uuid).getName().length() > 0) {
					name = getServer().getPlayer(uuid).getName();
				}
			}
		}

		// Fetched unconditionally, even when the online lookup already supplied a name.
		offlinePlayers = getServer().getOfflinePlayers();
		
		if (name == null) {
			// The name==null test stops the scan at the first matching UUID.
			for (playerIndex=0; (playerIndex<offlinePlayers.length)&&(name==null); playerIndex++) {
				if (offlinePlayers[playerIndex].getUniqueId().equals(uuid)) {
					name = offlinePlayers[playerIndex].getName();
				}
			}
		} else if (name.length() == 0) {
			for (playerIndex=0; (playerIndex<offlinePlayers.length)&&(name==null); playerIndex++) {
				if (offlinePlayers[playerIndex].getUniqueId().equals(uuid)) {
					name = offlinePlayers[playerIndex].getName();
				}				
			}
		}
		
		return name;
	}
	
	//
	// Our Utility Methods
	//
	
	private static String hexEncode(String textValue) {
		char [] chars = textValue.toCharArray();
		// The '#' marks encoded text; hexDecode returns an empty string for input without it.
		String hex = "#";
		
		for (int ix=0; ix<chars.length; ix++) {
			try {
				hex += Integer.toHexString((int) chars[ix]);
			} catch (Exception oops) {
				// The catch returns this fixed value instead of a partial encoding.
				return "#00";
			}
		}
		
		return hex;
	}
	
	/**
	 * Reads two hex digits per character after the '#', so it reverses hexEncode only for chars
	 * from 0x10 to 0xff; UUID text, made of hex digits and '-', always falls in that range.
	 */
	private static String hexDecode(String hexValue) {
		String textValue = "";
		
		if (hexValue.startsWith("#")) {
			if (hexValue.length() > 1) {
				// Steps by two from index 1, e.g. "#6131" reads "61" as 'a', then "31" as '1',
				// giving "a1".
				for (int ix=1; ix<hexValue.length(); ix+=2) {
					try {
						// An odd digit count makes the last substring run past the end, which
						// lands in the catch below.
						textValue += (char) Integer.parseInt(hexValue.substring(ix, ix+2), 16);
					} catch (Exception oops) {
						// Any parse failure or short tail returns a single space instead of the
						// partial text, which UUID.fromString in getPaintingOwner then rejects.
						return " ";
					}
				}
			}
		}
		
		// Input without '#', or just "#", yields an empty string.
		return textValue;
	}
	
	//
	// SQL Methods
	//
	
	private void sqlInit(String dbName) {
		// May be null if the driver or file cannot be opened; the prepareStatement call then
		// throws into the generic catch, and sqlClose ignores the null.
		Connection connection = sqlOpen(dbName);
		PreparedStatement statement = null;

		try {
			statement = connection.prepareStatement("create table if not exists painting (item varchar(255), player varchar(255), primary key(item));  ");
			// sqlUpdate handles its own exceptions, so a failed CREATE is logged there rather than
			// in the catches here.
			sqlUpdate(connection, statement);
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		} finally {
			// Closes in finally so the connection is released whether or not table creation
			// succeeded.
			sqlClose(connection);
		}		
	}
	
	/**
	 * Loads the SQLite driver class by name, then opens the file; every failure is logged and the
	 * method returns null, so callers must treat null as a failed open.
	 */
	private Connection sqlOpen(String dbName) {
		Connection connection = null;
		
		try {
			// Class.forName registers the driver with DriverManager before the URL is used.
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbName);
		} catch (ClassNotFoundException oops) {
			logger.severe("["+pdfFile.getName()+"] You need the SQLite JBDC library.  DuckDuckGo it. ");
			oops.printStackTrace(System.err);
		} catch (SQLException oops) {
			logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
			oops.printStackTrace();
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		}		
	
		return connection;
	}
	
	/**
	 * Returns the live ResultSet, or null if execution failed; the result set depends on the
	 * caller's connection staying open until it is read.
	 */
	private ResultSet sqlQuery(Connection connection, PreparedStatement statement) {
		ResultSet data = null;
		
		try {
			data = statement.executeQuery();
		} catch (SQLException oops) {
			logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
			oops.printStackTrace();
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		}
		
		return data;
	}

	/**
	 * Runs the statement and logs any exception instead of rethrowing, so callers cannot tell
	 * whether the write happened.
	 */
	private void sqlUpdate(Connection connection, PreparedStatement statement) {
		try {
			statement.executeUpdate();
		} catch (SQLException oops) {
			logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
			oops.printStackTrace();
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		}
	
	}

	/**
	 * Accepts null so the finally blocks can call it after a failed open; close errors are logged
	 * and not rethrown.
	 */
	private void sqlClose(Connection connection) { 
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException oops) {
				logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
				oops.printStackTrace();
			} catch (Exception oops) {
				logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
				oops.printStackTrace(System.err);
			}		
		}
	}

	/**
	 * Inserts one row mapping the encoded painting UUID to the encoded player UUID; because item
	 * is the primary key, a second claim on the same painting cannot add a second owner.
	 */
	private void claimPainting(UUID paintingId, UUID playerId) {
		Connection connection = sqlOpen(DB_NAME);
		
		try {
			PreparedStatement statement = connection.prepareStatement("insert into painting values(?, ?); ");
			statement.setString(1, hexEncode(paintingId.toString()));
			statement.setString(2, hexEncode(playerId.toString()));
			// Exceptions from the insert itself are handled inside sqlUpdate, so the catches below
			// only see failures from preparing or binding the statement.
			sqlUpdate(connection, statement);
		} catch (SQLException oops) {
			// SQLite reports constraint violations, such as a duplicate primary key, with error
			// code 19, so that case is not logged here.
			if (oops.getErrorCode() == 19) {
				// Ignore constraint error
			} else {
				logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
				oops.printStackTrace();			
			}				
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		} finally {
			sqlClose(connection);
		}			
	}
	
	/**
	 * Returns the owner's UUID for a painting, or null when no row exists or any step fails, so
	 * the handlers treat a failed lookup the same as an unclaimed painting.
	 */
	private UUID getPaintingOwner(UUID paintingId) {
		UUID ownerPlayerId = null;
		Connection connection = sqlOpen(DB_NAME);

		try {
			PreparedStatement statement = connection.prepareStatement("select * from painting where item=?; ");
	
			// The key must be encoded the same way claimPainting stored it, or the lookup would
			// never match.
			statement.setString(1, hexEncode(paintingId.toString()));
			// A null result from a failed query makes the next() call throw, which the generic
			// catch logs before returning null.
			ResultSet data = sqlQuery(connection, statement);

			// Only the first row is read; the primary key guarantees there is at most one.
			if (data.next() == true) {
				// Decodes the stored hex back to UUID text; malformed text makes fromString throw
				// into the generic catch.
				ownerPlayerId = UUID.fromString(hexDecode(data.getString("player")));
			}
		} catch (SQLException oops) {
			logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
			oops.printStackTrace();
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		} finally {
			sqlClose(connection);
		}
		
		return ownerPlayerId;
	}
	
	/**
	 * Deletes the painting's ownership row; deleting a painting that has no row changes nothing.
	 */
	private void releasePainting(UUID paintingId) {
		Connection connection = sqlOpen(DB_NAME);

		try {
			PreparedStatement statement = connection.prepareStatement("delete from painting where item=?; ");
	
			statement.setString(1, hexEncode(paintingId.toString()));
			// Executed directly rather than through sqlUpdate, so a failure reaches this method's
			// own catches.
			statement.executeUpdate();
		} catch (SQLException oops) {
			logger.severe("["+pdfFile.getName()+"] SQL Exception: '"+oops.getErrorCode()+"'. ");
			oops.printStackTrace();
		} catch (Exception oops) {
			logger.severe("["+pdfFile.getName()+"] Exception: '"+oops.getMessage()+"'. ");
			oops.printStackTrace(System.err);
		} finally {
			sqlClose(connection);
		}
	}
	
	/**
	 * Records the placing player as owner of every newly hung painting; other hanging entities,
	 * such as item frames, are not claimed.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
	public void hangingPlaceEventHandler(HangingPlaceEvent event) {
		UUID paintingId;
		UUID playerId;

		// An event already cancelled by another listener leaves no painting in the world, so
		// nothing is claimed.
		if (!event.isCancelled()) {
			Hanging entity = event.getEntity();
			if (entity instanceof Painting) {
				Painting painting = (Painting) entity;
				Player paintingPlayer = event.getPlayer();
				
				paintingId = painting.getUniqueId();
				playerId = paintingPlayer.getUniqueId();
				claimPainting(paintingId, playerId);
			}			
		}
	}
	
	/**
	 * Decides whether a painting may be knocked down, checked in this order: no remover,
	 * unclaimed, player remover, other entity.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void hangingBreakByEntityEventHandler(HangingBreakByEntityEvent event) {
		UUID paintingId = null;
		UUID ownerId = null;
		
		if (!event.isCancelled()) {
			if (event.getEntity() instanceof Painting) {
				Painting painting = (Painting) event.getEntity();
				paintingId = painting.getUniqueId();
				// Looked up before the remover check, so the database is queried even when the
				// event ends up cancelled for a null remover.
				ownerId = getPaintingOwner(paintingId);
				
				// Checked before ownership, so a removal with no remover is blocked even for
				// unclaimed paintings.
				if (event.getRemover() == null) {
					// Without a remover there is no one to check, so keep the painting.
					event.setCancelled(true);
				} else if (ownerId == null) {
					// If it's not claimed, don't care.
				} else if (event.getRemover() instanceof Player) {
					Player player = (Player) event.getRemover();
					// Only the owner's removal deletes the ownership row; an op allowed through
					// with a stick leaves it in place.
					if (player.getUniqueId().equals(ownerId)) {
						releasePainting(paintingId);
					} else if (player.isOp()) {
						// An op holding a plain stick or the debug stick is allowed through
						// without a message.
						if (!opStick(player)) {
							event.setCancelled(true);
							player.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to remove that painting. ");					
						}
					} else {
						event.setCancelled(true);
						player.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");				
					}
				} else {
					// A claimed painting can only be removed by players.
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Deletes the ownership row of a dying entity when it is a painting.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void EntityDeathEventHandler(EntityDeathEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity instanceof Painting) {
			Painting painting = (Painting) entity;
			releasePainting(painting.getUniqueId());
		}
	}

	/**
	 * Blocks player hits on claimed paintings by non-owners and blocks every non-player hit on any
	 * painting, claimed or not.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
	public void entityDamageByEntityEventHandler(EntityDamageByEntityEvent event) {
		if (!event.isCancelled()) {
			Entity entity = event.getEntity();
			if (entity instanceof Painting) {
				Painting painting = (Painting) entity;
				Player eventPlayer;
				UUID ownerId = null;
				
				Entity damager = event.getDamager();
				if (damager instanceof Player) {
					eventPlayer = (Player) damager;

					// Cannot be null after the instanceof check, so the owner lookup always runs
					// for player hits.
					if (painting != null) {
						ownerId = getPaintingOwner(painting.getUniqueId());
						if (ownerId == null) {
							// Do nothing. 
						} else if (eventPlayer.getUniqueId().equals(ownerId)) {
							// Carry on. 
						} else if (eventPlayer.isOp()) {
							// Ops need a stick or the debug stick in either hand; with one, the
							// hit goes through and the row is kept.
							if (!opStick(eventPlayer)) {
								event.setCancelled(true);
								eventPlayer.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to destroy that painting. ");	
							}
						} else {
							event.setCancelled(true);
							eventPlayer.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");							
						}
					}
				} else {
					// Paintings can only be damaged by players.
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Blocks right-clicks on a claimed painting by anyone but its owner, and by ops without a
	 * stick in hand.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void playerInteractEntityEventHandler(PlayerInteractEntityEvent event) {
		UUID ownerId;

		if (!event.isCancelled()) {
			Player player = event.getPlayer();
			
			if (event.getRightClicked() instanceof Painting) {
				Painting painting = (Painting) event.getRightClicked();
				// Unclaimed paintings, and failed lookups that return null, let the click through.
				ownerId = getPaintingOwner(painting.getUniqueId());

				if (ownerId == null) {
					// If it's not claimed, don't care.
				} else if (player.getUniqueId().equals(ownerId)) {
					// It's us, don't care. 
				} else if (player.isOp()) {
					if (!opStick(player)) {
						event.setCancelled(true);
						player.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to place something in that painting. ");	
					}
				} else {
					event.setCancelled(true);
					player.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");					
				}
			}
		}
	}
	
	/**
	 * Protects claimed paintings from losing the block they hang on by checking that block and its
	 * four horizontal neighbours for paintings before the break happens.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockBreakEventHandler(BlockBreakEvent event) {
		if (!event.isCancelled()) {
			boolean protect = false;
			Location blockLocation = event.getBlock().getLocation();
			// Every entity in the world is scanned on each break, with one database open per
			// painting found near the block.
			List<Entity> entities = blockLocation.getWorld().getEntities();
			// Offsets are by one block on z for north and south and on x for east and west; e.g.
			// for a block at (10, 64, 5) the north spot is (10, 64, 4), so a painting whose
			// location rounds to that block counts.
			Location northLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()-1);
			Location southLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()+1);
			Location eastLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()+1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			Location westLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()-1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			for (int entityIx=0; entityIx<entities.size(); entityIx++) {
				Entity entity = entities.get(entityIx);
				if (entity instanceof Painting) {
					Painting painting = (Painting) entity;
					// Compares whole-block coordinates only, so any painting whose location falls
					// in one of the five blocks matches, regardless of which way it faces.
					if (
							(painting.getLocation().getBlockX() == blockLocation.getBlockX() && painting.getLocation().getBlockY() == blockLocation.getBlockY() && painting.getLocation().getBlockZ() == blockLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == northLocation.getBlockX() && painting.getLocation().getBlockY() == northLocation.getBlockY() && painting.getLocation().getBlockZ() == northLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == southLocation.getBlockX() && painting.getLocation().getBlockY() == southLocation.getBlockY() && painting.getLocation().getBlockZ() == southLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == eastLocation.getBlockX() && painting.getLocation().getBlockY() == eastLocation.getBlockY() && painting.getLocation().getBlockZ() == eastLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == westLocation.getBlockX() && painting.getLocation().getBlockY() == westLocation.getBlockY() && painting.getLocation().getBlockZ() == westLocation.getBlockZ())
					) {
						// Queried for every painting in range, claimed or not; protection is set
						// when any claimed painting nearby belongs to someone other than the
						// breaking player.
						UUID paintingOwnerId = getPaintingOwner(painting.getUniqueId());
						if (event.getPlayer() == null) {
							if (paintingOwnerId != null) {
								protect = true;
							}
						} else if ((paintingOwnerId != null) && (!event.getPlayer().getUniqueId().equals(paintingOwnerId))) {
							protect = true;
						}
					}
				}
			}
			// Protection is decided once after the scan, so one foreign claimed painting nearby is
			// enough, even if others there are the player's own.
			if (protect) {
				Player eventPlayer = event.getPlayer();
				// An op with a stick or the debug stick breaks the block without a message.
				if (eventPlayer.isOp()) {
					if (!opStick(eventPlayer)) {
						eventPlayer.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to move that painting. ");					
						event.setCancelled(true);
					}
				} else {
					eventPlayer.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");					
					event.setCancelled(true);
				}
			}			
		}
	}
	
	/**
	 * Applies the same five-block painting check as blockBreakEventHandler, but to the start of
	 * block damage, so the player is stopped before the break begins.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockDamageEventHandler(BlockDamageEvent event) {
		if (!event.isCancelled()) {
			boolean protect = false;
			Location blockLocation = event.getBlock().getLocation();
			// Scans all world entities on every damage event, the same cost as the break handler.
			List<Entity> entities = blockLocation.getWorld().getEntities();
			Location northLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()-1);
			Location southLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()+1);
			Location eastLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()+1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			Location westLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()-1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			for (int entityIx=0; entityIx<entities.size(); entityIx++) {
				Entity entity = entities.get(entityIx);
				if (entity instanceof Painting) {
					Painting painting = (Painting) entity;
					if (
							(painting.getLocation().getBlockX() == blockLocation.getBlockX() && painting.getLocation().getBlockY() == blockLocation.getBlockY() && painting.getLocation().getBlockZ() == blockLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == northLocation.getBlockX() && painting.getLocation().getBlockY() == northLocation.getBlockY() && painting.getLocation().getBlockZ() == northLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == southLocation.getBlockX() && painting.getLocation().getBlockY() == southLocation.getBlockY() && painting.getLocation().getBlockZ() == southLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == eastLocation.getBlockX() && painting.getLocation().getBlockY() == eastLocation.getBlockY() && painting.getLocation().getBlockZ() == eastLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == westLocation.getBlockX() && painting.getLocation().getBlockY() == westLocation.getBlockY() && painting.getLocation().getBlockZ() == westLocation.getBlockZ())
					) {
						// The owner lookup and protection rule match the break handler: any nearby
						// claimed painting owned by another player protects the block.
						UUID paintingOwnerId = getPaintingOwner(painting.getUniqueId());
						if (event.getPlayer() == null) {
							if (paintingOwnerId != null) {
								protect = true;
							}
						} else if ((paintingOwnerId != null) && (!event.getPlayer().getUniqueId().equals(paintingOwnerId))) {
							protect = true;
						}
					}
				}
			}
			// Cancelling the damage event stops the player from starting to mine the block.
			if (protect) {
				Player eventPlayer = event.getPlayer();
				if (eventPlayer.isOp()) {
					if (!opStick(eventPlayer)) {
						eventPlayer.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to move that painting. ");					
						event.setCancelled(true);
					}
				} else {
					eventPlayer.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");					
					event.setCancelled(true);
				}
			}			
		}
	}
	
	/**
	 * Applies the five-block painting check to fire starting in the block, so a claimed painting
	 * nearby keeps the block from igniting.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockIgniteEventHandler(BlockIgniteEvent event) {
		if (!event.isCancelled()) {
			boolean protect = false;
			Location blockLocation = event.getBlock().getLocation();
			// As in the other block handlers, every entity in the world is scanned for each
			// ignition.
			List<Entity> entities = blockLocation.getWorld().getEntities();
			Location northLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()-1);
			Location southLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()+1);
			Location eastLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()+1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			Location westLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()-1, blockLocation.getBlockY(), blockLocation.getBlockZ());
			for (int entityIx=0; entityIx<entities.size(); entityIx++) {
				Entity entity = entities.get(entityIx);
				if (entity instanceof Painting) {
					Painting painting = (Painting) entity;
					if (
							(painting.getLocation().getBlockX() == blockLocation.getBlockX() && painting.getLocation().getBlockY() == blockLocation.getBlockY() && painting.getLocation().getBlockZ() == blockLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == northLocation.getBlockX() && painting.getLocation().getBlockY() == northLocation.getBlockY() && painting.getLocation().getBlockZ() == northLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == southLocation.getBlockX() && painting.getLocation().getBlockY() == southLocation.getBlockY() && painting.getLocation().getBlockZ() == southLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == eastLocation.getBlockX() && painting.getLocation().getBlockY() == eastLocation.getBlockY() && painting.getLocation().getBlockZ() == eastLocation.getBlockZ())
						||(painting.getLocation().getBlockX() == westLocation.getBlockX() && painting.getLocation().getBlockY() == westLocation.getBlockY() && painting.getLocation().getBlockZ() == westLocation.getBlockZ())
					) {
						// When no player is involved, any claimed painting nearby sets protection.
						UUID paintingOwnerId = getPaintingOwner(painting.getUniqueId());
						if (event.getPlayer() == null) {
							if (paintingOwnerId != null) {
								protect = true;
							}
						} else if ((paintingOwnerId != null) && (!event.getPlayer().getUniqueId().equals(paintingOwnerId))) {
							protect = true;
						}
					}
				}
			}
			// Unlike the break and damage handlers, this one handles a missing player, since
			// ignition can come from lava, lightning or spreading fire.
			if (protect) {
				Player eventPlayer = event.getPlayer();
				if (eventPlayer == null) {
					// Fire not started by a player, such as spreading flames.
					event.setCancelled(true);
				} else if (eventPlayer.isOp()) {
					if (!opStick(eventPlayer)) {
						eventPlayer.sendMessage("<PAINTINGPROTECT> You must be wielding your OP stick to burn that painting. ");					
						event.setCancelled(true);
					}
				} else {
					eventPlayer.sendMessage("<PAINTINGPROTECT> That painting belongs to someone else. ");					
					event.setCancelled(true);
				}
			}			
		}
	}
	
	/**
	 * Removes protected blocks from the explosion's block list rather than cancelling, so the rest
	 * of the explosion still happens.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockExplodeEventHandler(BlockExplodeEvent event) {
		if (!event.isCancelled()) {
			List<Block> blocks = event.blockList();
			// Walks the list from the end so that remove(ix) only shifts entries already visited;
			// e.g. with three blocks, removing index 2 leaves indices 0 and 1 in place.
			int ix = blocks.size()-1;
			while (ix >= 0) {
				boolean protect = false;
				Block block = blocks.get(ix);
				Location blockLocation = block.getLocation();
				Location northLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()-1);
				Location southLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()+1);
				Location eastLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()+1, blockLocation.getBlockY(), blockLocation.getBlockZ());
				Location westLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()-1, blockLocation.getBlockY(), blockLocation.getBlockZ());
				// The entity list is fetched again for each block in the explosion, so the cost
				// grows with blocks times world entities.
				List<Entity> entities = block.getLocation().getWorld().getEntities();
				int jx = entities.size()-1;
				while (jx >= 0) {
					Entity entity = entities.get(jx);
					if (entity instanceof Painting) {
						Painting painting = (Painting) entity;
						if (
								(painting.getLocation().getBlockX() == blockLocation.getBlockX() && painting.getLocation().getBlockY() == blockLocation.getBlockY() && painting.getLocation().getBlockZ() == blockLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == northLocation.getBlockX() && painting.getLocation().getBlockY() == northLocation.getBlockY() && painting.getLocation().getBlockZ() == northLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == southLocation.getBlockX() && painting.getLocation().getBlockY() == southLocation.getBlockY() && painting.getLocation().getBlockZ() == southLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == eastLocation.getBlockX() && painting.getLocation().getBlockY() == eastLocation.getBlockY() && painting.getLocation().getBlockZ() == eastLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == westLocation.getBlockX() && painting.getLocation().getBlockY() == westLocation.getBlockY() && painting.getLocation().getBlockZ() == westLocation.getBlockZ())
						) {
							// Any claimed painting protects the block, whoever owns it, because an
							// explosion has no player to compare against.
							UUID paintingOwnerId = getPaintingOwner(painting.getUniqueId());
							if (paintingOwnerId != null) {
								protect = true;
							}
						}
					}
					jx--;
				}
				if (protect) {
					// Removes by index, which is still valid because only later entries have
					// shifted.
					blocks.remove(ix);
				}
				ix--;
			}
		}
	}
		
	/**
	 * Removes blocks near claimed paintings from the list of blocks an entity explosion will
	 * destroy, leaving the explosion itself uncancelled.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void entityExplodeEventHandler(EntityExplodeEvent event) {
		if (!event.isCancelled()) {			
			List<Block> blocks = event.blockList();
			// Iterates backwards for the same reason as blockExplodeEventHandler, so each
			// remove(ix) leaves the indices still to visit unchanged.
			int ix = blocks.size()-1;
			while (ix >= 0) {
				boolean protect = false;
				Block block = blocks.get(ix);
				Location blockLocation = block.getLocation();
				Location northLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()-1);
				Location southLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ()+1);
				Location eastLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()+1, blockLocation.getBlockY(), blockLocation.getBlockZ());
				Location westLocation = new Location(blockLocation.getWorld(), blockLocation.getBlockX()-1, blockLocation.getBlockY(), blockLocation.getBlockZ());
				List<Entity> entities = block.getLocation().getWorld().getEntities();
				int jx = entities.size()-1;
				while (jx >= 0) {
					Entity entity = entities.get(jx);
					if (entity instanceof Painting) {
						Painting painting = (Painting) entity;
						if (
								(painting.getLocation().getBlockX() == blockLocation.getBlockX() && painting.getLocation().getBlockY() == blockLocation.getBlockY() && painting.getLocation().getBlockZ() == blockLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == northLocation.getBlockX() && painting.getLocation().getBlockY() == northLocation.getBlockY() && painting.getLocation().getBlockZ() == northLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == southLocation.getBlockX() && painting.getLocation().getBlockY() == southLocation.getBlockY() && painting.getLocation().getBlockZ() == southLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == eastLocation.getBlockX() && painting.getLocation().getBlockY() == eastLocation.getBlockY() && painting.getLocation().getBlockZ() == eastLocation.getBlockZ())
							||(painting.getLocation().getBlockX() == westLocation.getBlockX() && painting.getLocation().getBlockY() == westLocation.getBlockY() && painting.getLocation().getBlockZ() == westLocation.getBlockZ())
						) {
							// One database open per painting in range of each affected block; a
							// null result from a failed lookup leaves the block destructible.
							UUID paintingOwnerId = getPaintingOwner(painting.getUniqueId());
							if (paintingOwnerId != null) {
								protect = true;
							}
						}
					}
					jx--;
				}
				// The whole block is kept when any matching painting is claimed, even if other
				// paintings there are not.
				if (protect) {
					blocks.remove(ix);
				}
				ix--;
			}
		}
	}
}
