import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Settings turns sound on and off, from the main menu (back to the menu) and from the
 * game's pause menu (back to the pause menu).
 */
public class SettingsTest {
	@Test
	public void soundFromMenuAndFromPause() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		MenuScreen menu = driver.menu();
		driver.press(GameDriver.DOWN);
		driver.press(GameDriver.FIRE);
		assertEquals(4, driver.scene());
		assertEquals(" Off", ((String[]) GameDriver.get(menu, "items"))[0]);
		driver.press(GameDriver.FIRE);
		assertFalse(DisplayHolder.isEnabled());
		driver.press(GameDriver.SOFT_RIGHT);
		assertTrue(DisplayHolder.isEnabled());
		assertEquals(3, driver.scene());

		driver.press(GameDriver.UP);
		driver.newGame();
		assertEquals(1, GameRunner.gameState);
		driver.press(GameDriver.SOFT_RIGHT);
		assertEquals(7, GameRunner.gameState);
		driver.press(GameDriver.DOWN);
		driver.press(GameDriver.FIRE);
		assertEquals(5, driver.scene());
		assertEquals(" On", ((String[]) GameDriver.get(menu, "items"))[0]);
		driver.press('5');
		driver.press(GameDriver.SOFT_RIGHT);
		assertFalse(DisplayHolder.isEnabled());
		assertEquals(11, driver.scene());
		assertEquals(7, GameRunner.gameState);
	}
}
