import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The scripted events play their scenes and dialogs: the first visit to room 105 runs
 * the lesson with the evil, which swaps the Flying Rings for the weapon; finding Swing Force runs
 * its demonstration, which opens the stairs.
 */
public class EventsTest {
	@Test
	public void lessonAndSwingForce() throws Exception {
		GameDriver driver = GameDriver.start().menus().mainMenu(false);
		GameRunner game = driver.newGame();
		driver.call("pickUpItem", 23);
		driver.settle();
		// The doors to rooms 104 and 105, as Keys 104 and 105 open them on the way.
		GameData.doorOpen[9] = GameData.doorOpen[2] = GameData.doorOpen[6] = GameData.doorOpen[4] = true;
		driver.walkTo(150);
		driver.hold(GameDriver.UP, 5);
		assertEquals(3, GameDriver.getInt(game, "roomIndex"));
		driver.settle();
		driver.walkTo(20);
		driver.hold(GameDriver.LEFT, 3);
		assertEquals(4, GameDriver.getInt(game, "roomIndex"));
		assertEquals(0, GameDriver.getInt(game, "currentEvent"));

		byte[] steps = (byte[]) GameDriver.get(game, "eventSteps");
		int dialogs = 0;
		for (int i = 0; i < 2000 && GameRunner.gameState != 1; i++) {
			int state = GameRunner.gameState;
			driver.frames(1);
			if (GameRunner.gameState == 12 && state != 12) {
				dialogs++;
			}
		}
		assertEquals(1, GameRunner.gameState);
		assertEquals(13, steps[0]);
		assertTrue(dialogs >= 5);
		assertEquals("\u5728\u4e00\u4e2a\u5730\u70b9\u53ea\u80fd\u4f7f\u7528\u4e00\u79cd\u6b66\u5668.", String.join("", (String[]) GameDriver.get(game, "dialogLines")));
		assertTrue(GameData.itemTypes[25] < 0);
		assertEquals(5, GameData.enemyStates[GameData.roomEnemyStart[4]]);

		driver.call("pickUpItem", 33);
		driver.frames(2);
		assertEquals(6, GameRunner.gameState);
		assertEquals(2, GameDriver.getInt(game, "currentEvent"));
		driver.settle();
		assertTrue(GameData.doorOpen[24]);
	}
}
