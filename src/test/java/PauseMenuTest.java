import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The pause menu resumes play and goes back to the title, and Resume Game in the main
 * menu returns to the game where it was: to a dialog if one was open, else to play.
 */
public class PauseMenuTest {
	@Test
	public void resumeTitleAndResumeGame() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		driver.press(GameDriver.FIRE);
		driver.frames(5);
		driver.press(GameDriver.FIRE);
		assertEquals(13, GameRunner.gameState);
		driver.press(GameDriver.SOFT_LEFT);
		assertEquals(3, driver.scene());
		driver.press(GameDriver.FIRE);
		assertEquals(13, GameRunner.gameState);
		driver.frames(12);
		driver.press(GameDriver.FIRE);
		GameRunner game = driver.game();
		driver.hold(GameDriver.RIGHT, 5);
		int x = GameDriver.getInt(game, "playerX");
		driver.press(GameDriver.SOFT_RIGHT);
		assertEquals(7, GameRunner.gameState);
		driver.press(GameDriver.FIRE);
		assertEquals(1, GameRunner.gameState);

		driver.press(GameDriver.SOFT_RIGHT);
		driver.press(GameDriver.DOWN, 2);
		driver.press(GameDriver.FIRE);
		assertEquals(3, driver.scene());
		assertEquals("Resume Game", ((String[]) GameDriver.get(driver.menu(), "items"))[0]);
		driver.press(GameDriver.FIRE);
		assertEquals(11, driver.scene());
		assertEquals(1, GameRunner.gameState);
		assertEquals(x, GameDriver.getInt(game, "playerX"));
	}
}
