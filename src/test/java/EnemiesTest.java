import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An evil attacks and holds Anna while her energy drains; without a struggle she dies
 * and the game is over, and Continue goes on with full energy. Struggling free with 5 and setting
 * a trap with 0 defeats the evil and opens the room. Game over can also go back to the title.
 */
public class EnemiesTest {
	@Test
	public void grabStruggleTrapAndGameOver() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		GameRunner game = driver.newGame();
		driver.call("pickUpItem", 25);
		driver.settle();
		// The door to room 103, as Key 103 opens it on the way.
		GameData.doorOpen[7] = GameData.doorOpen[5] = true;
		driver.walkTo(150);
		driver.hold(GameDriver.RIGHT, 5);
		assertEquals(2, GameDriver.getInt(game, "roomIndex"));
		driver.settle();
		assertTrue(!GameData.doorOpen[5]);

		assertTrue(waitForGrab(driver));
		driver.frames(400);
		assertEquals(9, GameRunner.gameState);
		driver.press(GameDriver.FIRE);
		assertEquals(1, GameRunner.gameState);
		assertEquals(100, GameDriver.getInt(game, "life"));

		assertTrue(waitForGrab(driver));
		for (int i = 0; i < 40 && GameDriver.getInt(game, "playerMode") == 3; i++) {
			driver.press('5');
		}
		assertTrue(GameDriver.getInt(game, "playerMode") < 3);
		assertTrue(GameDriver.getInt(game, "life") < 100);
		driver.select(25);
		driver.press('0');
		int enemy = GameData.roomEnemyStart[2];
		for (int i = 0; i < 200 && GameData.enemyStates[enemy] != 5; i++) {
			driver.frames(1);
		}
		assertEquals(5, GameData.enemyStates[enemy]);
		driver.frames(2);
		assertTrue(GameData.itemTypes[4] < 0 && GameData.itemTypes[5] < 0);
		assertTrue(GameData.doorOpen[5]);

		GameDriver.set(game, "life", Integer.valueOf(0));
		for (int i = 0; i < 200 && GameRunner.gameState != 9; i++) {
			driver.frames(1);
		}
		assertEquals(9, GameRunner.gameState);
		driver.press(GameDriver.DOWN);
		driver.press(GameDriver.FIRE);
		assertEquals(3, driver.scene());
	}

	/**
	 * Walks toward the room's evil until it holds Anna.
	 */
	private static boolean waitForGrab(GameDriver driver) {
		GameRunner game = driver.game();
		for (int i = 0; i < 600 && GameDriver.getInt(game, "playerMode") != 3; i++) {
			int enemy = GameData.roomEnemyStart[2];
			int dx = GameData.enemyX[enemy] - driver.x();
			driver.hold(Math.abs(dx) < 40 ? (GameData.enemyY[enemy] < driver.y() ? GameDriver.UP : GameDriver.DOWN) : dx < 0 ? GameDriver.LEFT : GameDriver.RIGHT, 1);
		}
		return GameDriver.getInt(game, "playerMode") == 3;
	}
}
