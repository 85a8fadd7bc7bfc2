/*
 * Opens Instructions from the main menu, pages down past its end to check the selection stops
 * there, and steps back up. It then leaves with the right soft key, opens About, and looks for the
 * version among its lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Instructions scroll down to their last page and back up, and return to the menu; About
 * shows the suite's version.
 */
public class InstructionsAboutTest {
	@Test
	public void instructionsScrollAboutShowsVersion() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		MenuScreen menu = driver.menu();
		driver.press(GameDriver.DOWN, 2);
		driver.press(GameDriver.FIRE);
		assertEquals(8, driver.scene());
		String[] lines = (String[]) GameDriver.get(menu, "items");
		// With 10 lines and 4 visible, last is 7. The three extra presses of down must leave the
		// selection there.
		int last = lines.length - GameDriver.getInt(menu, "visibleItems") + 1;
		driver.press(GameDriver.DOWN, last + 3);
		assertEquals(last, menu.selection);
		driver.press(GameDriver.UP);
		assertEquals(last - 1, menu.selection);
		driver.press(GameDriver.SOFT_RIGHT);
		assertEquals(3, driver.scene());
		driver.press(GameDriver.DOWN, 3);
		driver.press(GameDriver.FIRE);
		assertEquals(9, driver.scene());
		String about = Arrays.asList((String[]) GameDriver.get(menu, "items")).toString();
		assertTrue(about, about.contains("V.1.0.0"));
	}
}
