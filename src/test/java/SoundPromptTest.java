import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * "Enable Sound?" answered No (the right soft key) turns sound off and goes on to the
 * title; Yes is answered in TitleLoadingTest.
 */
public class SoundPromptTest {
	@Test
	public void noTurnsSoundOff() throws Exception {
		GameDriver driver = GameDriver.start().menus();
		DisplayHolder.setEnabled(true);
		driver.press(GameDriver.SOFT_RIGHT);
		assertFalse(DisplayHolder.isEnabled());
		assertEquals(1, driver.scene());
	}
}
