package unnamed;

import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

// Plays the game as its frame thread does, one 50 ms frame at a time, in a headless MIDP
public class Play {
	/**
	 * Directions and soft keys use negative codes; digits, '*' and '#' use their char codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static {
		// Runs once for all tests: a 320 by 240 headless device that the screen sizes above depend
		// on.
		Headless.main(new String[] {"--resizableDevice", "320", "240"});
	}

	// A new game in English with world 1 level 1 reached, switched to state
	static ScreenManager start(int state) {
		// Campaign and GameMain state is static and outlives each test, so every start resets it.
		Campaign.worldIndex = Campaign.levelIndex = Campaign.stageIndex = 0;
		Campaign.levelUnlocked = new boolean[5][4];
		Campaign.levelUnlocked[0][0] = true;
		Campaign.showStartHint = Campaign.showLowHealth = Campaign.showFinal = Campaign.gameComplete = false;
		GameMain.languagePack = new Text(20480);
		GameMain.askSound = true;
		GameMain.audio.stop();
		GameMain.audio.volume = 100;
		new ScreenManager();
		ScreenManager.instance.setState((short) state);
		return ScreenManager.instance;
	}

	// Level world-level (from 1) after its intro, under control
	static LevelScreen level(int world, int level) {
		start(0);
		Campaign.worldIndex = Campaign.stageIndex = world - 1;
		Campaign.levelIndex = level - 1;
		ScreenManager.instance.setState((short) 9);
		// 25 frames play out the intro before the level is handed back.
		frames(25);
		return (LevelScreen) ScreenManager.screen;
	}

	static void frames(int n) {
		for(int i = 0; i < n; i++)
			GameMain.frame(50);
	}

	// Down for ms, up on the next frame
	static void hold(int keyCode, int ms) {
		GameMain.keyState.press(keyCode, action(keyCode));
		// ms is floored to whole 50 ms frames with at least one: 300 gives 6, 30 gives 1.
		frames(Math.max(1, ms / 50));
		GameMain.keyState.release(keyCode, action(keyCode));
		frames(1);
	}

	static void tap(int keyCode) {
		hold(keyCode, 50);
	}

	static int action(int keyCode) {
		switch(keyCode) {
		case UP: return Canvas.UP;
		case DOWN: return Canvas.DOWN;
		case LEFT: return Canvas.LEFT;
		case RIGHT: return Canvas.RIGHT;
		case FIRE: return Canvas.FIRE;
		}
		// Keys other than the directions and FIRE carry no game action.
		return 0;
	}

	// Downs the enemies of the stage, as many waves as walk in, until the level moves on
	static void clearStage(LevelScreen level) {
		// Capped at 400 frames so a stage that never clears cannot hang the test. Enemies of the
		// current stage are on the layer equal to Progress.stage.
		for(int i = 0; i < 400 && level.step == 0 && level.state == 2; i++) {
			for(int e = 0; e < level.enemies.length; e++) {
				if(level.enemies[e].getLayer() == Progress.stage && level.enemies[e].isAlive())
					level.enemies[e].hurt(999);
			}
			frames(1);
		}
	}

	// Walks right until the level leaves step 1
	static void walkOut(LevelScreen level) {
		GameMain.keyState.press(RIGHT, Canvas.RIGHT);
		for(int i = 0; i < 400 && level.step == 1; i++)
			frames(1);
		GameMain.keyState.release(RIGHT, Canvas.RIGHT);
	}
}
