import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Searching finds items one at a time, * and # browse the inventory (also typed on the PC
 * keyboard), and 0 uses the selected item: the map, the Log Book and its pages, a key on its
 * door, a Herbal Kit.
 */
public class ItemsTest {
	@Test
	public void searchBrowseAndUse() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		GameRunner game = driver.newGame();
		driver.hold(GameDriver.UP, 2);
		driver.press('5');
		assertTrue(GameData.itemTypes[0] < 0);
		assertEquals(3, GameDriver.getInt(game, "inventoryCount"));
		driver.press('5');
		assertTrue(GameData.itemTypes[20] < 0);
		driver.settle();

		assertEquals(3, GameDriver.getInt(game, "selectedSlot"));
		driver.press('*');
		assertEquals(2, GameDriver.getInt(game, "selectedSlot"));
		// From the PC keyboard, Shift+8 and Shift+3, each time with Shift let go first.
		driver.type('*', '8');
		assertEquals(1, GameDriver.getInt(game, "selectedSlot"));
		driver.type('#', '3');
		driver.type('#', '3');
		driver.type('#', '3');
		assertEquals(3, GameDriver.getInt(game, "selectedSlot"));
		driver.select(19);
		driver.press('0');
		assertEquals(5, GameRunner.gameState);
		driver.press('0');
		assertEquals(1, GameRunner.gameState);

		driver.select(20);
		driver.press('0');
		assertEquals(4, GameRunner.gameState);
		driver.settle();
		driver.call("pickUpItem", 43);
		driver.frames(2);
		assertEquals(2, GameDriver.getInt(game, "pageIndex"));
		assertEquals(4, GameRunner.gameState);
		driver.settle();

		driver.select(0);
		driver.walkTo(112);
		driver.hold(GameDriver.UP, 3);
		driver.press('0');
		assertTrue(GameData.doorOpen[10]);
		assertEquals(3, GameDriver.getInt(game, "inventoryCount"));
		driver.settle();
		driver.hold(GameDriver.UP, 4);
		assertEquals(1, GameDriver.getInt(game, "roomIndex"));

		driver.settle();
		driver.hold(GameDriver.UP, 2);
		driver.press('5', 4);
		assertTrue(GameData.itemTypes[17] < 0);
		GameDriver.set(game, "life", Integer.valueOf(40));
		driver.select(17);
		driver.press('0');
		assertEquals(90, GameDriver.getInt(game, "life"));
		assertFalse(contains((byte[]) GameDriver.get(game, "inventory"), 17));
	}

	private static boolean contains(byte[] slots, int item) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == item) {
				return true;
			}
		}
		return false;
	}
}
