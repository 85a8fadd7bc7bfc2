import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu is browsed with up and down (or 2 and 8), stops at its ends, and Exit
 * quits the MIDlet.
 */
public class MainMenuTest {
	@Test
	public void browseAndExit() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		MenuScreen menu = driver.menu();
		assertArrayEquals(new String[] {"New Game", "Settings", "Instructions", "About"}, (String[]) GameDriver.get(menu, "items"));
		driver.press(GameDriver.UP);
		assertEquals(0, menu.selection);
		driver.press(GameDriver.DOWN, 2);
		driver.press('8', 2);
		assertEquals(3, menu.selection);
		driver.press('2');
		assertEquals(2, menu.selection);
		driver.press(GameDriver.SOFT_RIGHT);
		Thread.sleep(500);
		assertTrue(((Boolean) GameDriver.get(driver.controller, "finished")).booleanValue());
		assertNotSame(driver.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
