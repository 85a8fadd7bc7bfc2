import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Yes turns sound on; the title shows, the loading bar fills, Press Any Key waits
 * for a key and leads to the main menu.
 */
public class TitleLoadingTest {
	@Test
	public void titleLoadingPressAnyKey() throws Exception {
		GameDriver driver = GameDriver.start().menus();
		driver.press(GameDriver.SOFT_LEFT);
		assertTrue(DisplayHolder.isEnabled());
		assertEquals(1, driver.scene());
		assertTrue(driver.until(13, 30));
		driver.frames(50);
		int percent = GameDriver.getInt(driver.menu(), "loadPercent");
		assertTrue(percent > 40 && percent < 60);
		assertTrue(driver.until(2, 100));
		driver.frames(30);
		assertEquals(2, driver.scene());
		driver.press('7');
		assertEquals(3, driver.scene());
	}
}
