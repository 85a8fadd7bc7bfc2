import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * New Game tells the intro story and starts play; while a game is in progress it asks
 * first, and No keeps the game.
 */
public class NewGameTest {
	@Test
	public void introThenPlayAndAskWhileInProgress() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		// Up pressed before the intro's first frame: its text stays at the top.
		driver.controller.keyPressed(GameDriver.FIRE);
		driver.press(GameDriver.UP);
		GameRunner game = driver.game();
		assertEquals(11, driver.scene());
		assertEquals(0, GameRunner.gameState);
		assertEquals(0, GameDriver.getInt(game, "currentLine"));
		driver.frames(5);
		driver.press(GameDriver.FIRE);
		assertEquals(13, GameRunner.gameState);
		driver.frames(12);
		driver.press(GameDriver.FIRE);
		assertEquals(1, GameRunner.gameState);
		assertEquals(0, GameDriver.getInt(game, "floorIndex"));
		assertEquals(0, GameDriver.getInt(game, "roomIndex"));
		driver.hold(GameDriver.RIGHT, 5);
		int x = GameDriver.getInt(game, "playerX");

		driver.press(GameDriver.SOFT_LEFT);
		assertEquals(3, driver.scene());
		driver.press(GameDriver.DOWN);
		driver.press(GameDriver.FIRE);
		assertEquals(12, driver.scene());
		driver.press(GameDriver.SOFT_RIGHT);
		assertEquals(3, driver.scene());
		assertEquals(x, GameDriver.getInt(game, "playerX"));

		driver.press(GameDriver.DOWN);
		driver.press(GameDriver.FIRE);
		driver.press(GameDriver.SOFT_LEFT);
		assertEquals(11, driver.scene());
		assertSame(game, driver.game());
		assertEquals(0, GameRunner.gameState);
		assertEquals(30, GameDriver.getInt(game, "playerX"));
	}
}
