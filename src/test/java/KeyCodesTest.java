/*
 * Checks three static key helpers of GameMidlet against tables of input and expected output: the
 * conversion of the handset's codes, the game action of arrow, digit and soft-key codes, and that
 * the key code of each game action maps back to the same action.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * GameMidlet's key-code helpers.
 */
public class KeyCodesTest {
	@Test
	public void convertMapsTheHandsetsCodes() {
		// Codes outside the conversion, such as '5' and -7, come back unchanged.
		int[][] pairs = {{-21, -6}, {-22, -7}, {-20, -5}, {-1, -1}, {-6, -2}, {-2, -3}, {-5, -4}, {'5', '5'}, {-7, -7}};
		for (int i = 0; i < pairs.length; i++) {
			assertEquals(pairs[i][1], GameMidlet.minisoyoKeyConvert(pairs[i][0]));
		}
	}

	@Test
	public void gameActionOfArrowsDigitsAndSoftKeys() {
		int[][] pairs = {{-5, Canvas.FIRE}, {'5', Canvas.FIRE}, {-1, Canvas.UP}, {'2', Canvas.UP}, {-2, Canvas.DOWN},
				{'8', Canvas.DOWN}, {-3, Canvas.LEFT}, {'4', Canvas.LEFT}, {-4, Canvas.RIGHT}, {'6', Canvas.RIGHT},
				{'7', Canvas.GAME_A}, {'9', Canvas.GAME_B}, {'*', Canvas.GAME_C}, {'#', Canvas.GAME_D}, {-6, 0}, {-7, 0}, {'1', 0}};
		for (int i = 0; i < pairs.length; i++) {
			assertEquals(pairs[i][1], GameMidlet.minisoyoGameAction(pairs[i][0]));
		}
	}

	@Test
	public void keyCodeIsTheGameActionsInverse() {
		int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D};
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], GameMidlet.minisoyoGameAction(GameMidlet.minisoyoKeyCode(actions[i])));
		}
		// Zero, which is no game action, gives key code 0.
		assertEquals(0, GameMidlet.minisoyoKeyCode(0));
	}
}
