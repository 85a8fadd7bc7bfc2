import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The splash shows the logo it decrypts, then hands over to the menus.
 */
public class StartTest {
	@Test
	public void splashLogoThenMenus() throws Exception {
		GameDriver driver = GameDriver.start();
		assertTrue(driver.splash instanceof GameRunner);
		assertNotNull((Image) GameDriver.get(driver.splash, "backBuffer"));
		driver.menus();
		assertEquals(0, driver.scene());
		assertTrue(driver.controller.isShown());
	}
}
