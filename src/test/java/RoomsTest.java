import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Walking through rooms and floors: a locked door keeps the player in, an open one leads
 * to the next room, whose title shows; stairs change the floor.
 */
public class RoomsTest {
	@Test
	public void doorsRoomsTitlesAndStairs() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		GameRunner game = driver.newGame();
		assertEquals("\u623f\u95f4101", GameDriver.get(GameRunner.class, "roomTitle"));
		driver.walkTo(112);
		driver.hold(GameDriver.UP, 10);
		assertEquals(0, GameDriver.getInt(game, "roomIndex"));

		// The doors to room 113 and its stairs, as the route opens them later.
		GameData.doorOpen[21] = GameData.doorOpen[23] = GameData.doorOpen[24] = GameData.doorOpen[25] = true;
		driver.walkTo(70);
		driver.hold(GameDriver.DOWN, 10);
		assertEquals(12, GameDriver.getInt(game, "roomIndex"));
		assertEquals("\u623f\u95f4113", GameDriver.get(GameRunner.class, "roomTitle"));
		driver.settle();
		driver.walkTo(141);
		driver.hold(GameDriver.UP, 10);
		assertEquals(3, GameRunner.gameState);
		driver.settle();
		assertEquals(1, GameDriver.getInt(game, "floorIndex"));
		assertEquals(1, GameDriver.getInt(game, "roomIndex"));
		assertEquals("\u623f\u95f4202", GameDriver.get(GameRunner.class, "roomTitle"));
	}
}
