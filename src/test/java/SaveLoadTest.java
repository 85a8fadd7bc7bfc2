import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Vault Book saves the game, and Load Game, which the main menu offers only while a
 * save exists, brings it back after a confirmation: the place, the inventory, the items found and
 * the doors opened.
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
		byte[] savedSlots = ((byte[]) GameDriver.get(game, "inventory")).clone();
		assertEquals(18, savedSlots[GameDriver.getInt(game, "selectedSlot")]);
		driver.press('0');
		assertEquals(1, RecordStoreUtil.getRecordCount("DT2_"));
		driver.frames(15);
		// After the save: Key 102 and the Log Book from the chest, and the key opens door 10.
		driver.walkTo(30);
		driver.hold(GameDriver.UP, 2);
		driver.press('5', 2);
		driver.settle();
		driver.walkTo(112);
		driver.hold(GameDriver.UP, 3);
		driver.select(0);
		driver.press('0');
		assertTrue(GameData.doorOpen[10] && GameData.itemTypes[20] < 0);
		driver.settle();

		driver.press(GameDriver.SOFT_LEFT);
		assertArrayEquals(new String[] {"Resume Game", "New Game", "Load Game", "Settings", "Instructions", "About"}, items(driver));
		driver.press(GameDriver.DOWN, 2);
		driver.press(GameDriver.FIRE);
		assertEquals(12, driver.scene());
		driver.press(GameDriver.SOFT_LEFT);
		assertEquals(11, driver.scene());
		assertEquals(1, GameRunner.gameState);
		assertEquals(savedX, GameDriver.getInt(game, "playerX"));
		assertArrayEquals(savedSlots, (byte[]) GameDriver.get(game, "inventory"));
		assertTrue(GameData.itemTypes[0] >= 0 && GameData.itemTypes[20] >= 0);
		assertFalse(GameData.doorOpen[10]);
	}

	private static String[] items(GameDriver driver) {
		return (String[]) GameDriver.get(driver.menu(), "items");
	}
}
