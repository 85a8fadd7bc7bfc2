import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 10: the Vault Book saves the game, and Load Game, which the main menu offers only while a
 * save exists, brings it back after a confirmation.
 */
public class SaveLoadTest {
	@Test
	public void vaultBookSavesAndLoadGameLoads() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		assertArrayEquals(new String[] {"New Game", "Settings", "Instructions", "About"}, items(driver));
		GameRunner game = driver.newGame();
		driver.press(GameDriver.SOFT_LEFT);
		assertArrayEquals(new String[] {"Resume Game", "New Game", "Settings", "Instructions", "About"}, items(driver));
		driver.press(GameDriver.FIRE);

		driver.hold(GameDriver.RIGHT, 6);
		int savedX = GameDriver.getInt(game, "playerX");
		assertEquals(18, ((byte[]) GameDriver.get(game, "itemTypes"))[GameDriver.getInt(game, "selectedSlot")]);
		driver.press('0');
		assertEquals(1, RecordStoreUtil.getRecordCount("DT2_"));
		driver.frames(15);
		driver.hold(GameDriver.LEFT, 4);

		driver.press(GameDriver.SOFT_LEFT);
		assertArrayEquals(new String[] {"Resume Game", "New Game", "Load Game", "Settings", "Instructions", "About"}, items(driver));
		driver.press(GameDriver.DOWN, 2);
		driver.press(GameDriver.FIRE);
		assertEquals(12, driver.scene());
		driver.press(GameDriver.SOFT_LEFT);
		assertEquals(11, driver.scene());
		assertEquals(1, GameRunner.actionCode);
		assertEquals(savedX, GameDriver.getInt(game, "playerX"));
	}

	private static String[] items(GameDriver driver) {
		return (String[]) GameDriver.get(driver.menu(), "items");
	}
}
