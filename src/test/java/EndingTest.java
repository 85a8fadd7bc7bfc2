import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The five pieces of the ship puzzle show in the Log Book; in room 306 Death Traps beat
 * the evil one, the ending (the good one, with every piece) and the credits follow, and fire goes
 * back to the title.
 */
public class EndingTest {
	@Test
	public void shipPuzzleEndingCreditsTitle() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		GameRunner game = driver.newGame();
		// What the route finds on the way: the Log Book, the five pieces, the Death Trap, Herbal Kits.
		driver.call("pickUpItem", 20);
		driver.settle();
		for (int piece = 56; piece <= 60; piece++) {
			driver.call("pickUpItem", piece);
			driver.frames(2);
			if (piece == 56) {
				assertEquals(4, GameRunner.gameState);
			}
			driver.settle();
			driver.frames(20);
		}
		assertEquals(4, GameDriver.getInt(game, "pageIndex"));
		assertEquals("\u8239\u53ea\u8c1c\u9898", GameDriver.get(game, "title"));
		driver.call("pickUpItem", 45);
		driver.settle();
		driver.call("pickUpItem", 17);
		driver.call("pickUpItem", 24);
		driver.settle();

		// Up both stairs and through the door of room 306, as the route walks them.
		driver.call("enterRoom", 88 + 24);
		driver.settle();
		driver.call("enterRoom", 88 + 56);
		driver.settle();
		driver.call("enterRoom", 88 + 64);
		assertEquals(5, GameDriver.getInt(game, "roomIndex"));
		assertEquals(13, GameDriver.getInt(game, "currentEvent"));
		driver.settle();

		int placed = -1000;
		for (int frame = 0; frame < 20000 && GameRunner.gameState != 10; frame++) {
			if (GameRunner.gameState == 13) {
				driver.frames(11);
				driver.press(GameDriver.FIRE);
			} else if (GameRunner.gameState != 1) {
				driver.frames(1);
			} else if (GameDriver.getInt(game, "playerMode") == 3) {
				driver.press('5');
			} else if (GameDriver.getInt(game, "life") < 50 && GameDriver.getInt(game, "herbalKitCount") > 0) {
				driver.select(17);
				driver.press('0');
			} else if (GameDriver.getInt(game, "playerMode") < 3 && GameDriver.getInt(GameRunner.class, "bossHealth") > 0
					&& (GameDriver.getInt(game, "trapTriggerTime") == -1 || !((Boolean) GameDriver.get(game, "trapArmed")).booleanValue() && frame - placed > 80)) {
				int bossY = Math.max(140, Math.min(170, GameDriver.getInt(GameRunner.class, "figureY")));
				boolean left = GameDriver.getInt(GameRunner.class, "figureX") < driver.x();
				if (Math.abs(driver.y() - bossY) > 3) {
					driver.hold(bossY < driver.y() ? GameDriver.UP : GameDriver.DOWN, 1);
				} else if (((Boolean) GameDriver.get(game, "facingLeft")).booleanValue() != left) {
					driver.hold(left ? GameDriver.LEFT : GameDriver.RIGHT, 1);
				} else {
					driver.select(45);
					driver.press('0');
					placed = frame;
				}
			} else {
				driver.frames(1);
			}
		}
		assertEquals(10, GameRunner.gameState);
		// The good ending's text: Anna leaves the mansion safely.
		assertEquals("\u5b89\u5a1c\u5b89\u5168\u7684\u79bb\u5f00\u4e86\u8c6a\u5b85.", ((String[]) GameDriver.get(game, "pageLines"))[3]);

		for (int i = 0; i < 3000 && GameRunner.gameState == 10; i++) {
			driver.frames(1);
		}
		assertEquals(11, GameRunner.gameState);
		driver.frames(100);
		driver.press(GameDriver.FIRE);
		assertEquals(3, driver.scene());
		assertArrayEquals(new String[] {"New Game", "Settings", "Instructions", "About"}, (String[]) GameDriver.get(driver.menu(), "items"));
	}
}
