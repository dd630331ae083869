/*
 * Tests run the real GameMain statics through Play's helpers. start(state) resets the campaign,
 * language and audio, builds a new ScreenManager and switches state, and tap, hold and frames then
 * feed key events and 50 ms frames. The screens are checked by state number, by screen class and
 * by the text id of the selected option.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The start, the keys, the screens' rebuild, and the flow from the title to the levels
public class GameTest extends Play {
	@Test
	public void startsOnTheTitle() throws Exception {
		GameMain game = new GameMain();
		game.startApp();
		try {
			assertEquals(0, ScreenManager.instance.state);
			assertTrue(ScreenManager.screen instanceof TitleScreen);
		} finally {
			// startApp runs the game on its own thread, so it is destroyed and joined in finally,
			// even when an assertion fails, and no frame loop is left running.
			game.destroyApp(true);
			game.thread.join();
		}
	}

	@Test
	public void eachKeyGroupReadsItsKeys() {
		ScreenManager manager = start(0);
		// group, key codes that press it
		int[][] groups = {{0, '0'}, {1, '1'}, {2, '4'}, {3, '3'}, {4, '2'}, {5, '5'}, {6, '8'}, {7, '7'}, {8, '6'},
			{9, '9'}, {10, '#'}, {11, '*'}, {12, RIGHT_SOFT}, {13, LEFT_SOFT},
			{14, LEFT, '4'}, {15, UP, '2'}, {16, DOWN, '8'}, {17, RIGHT, '6'}, {18, FIRE, '5'}};
		// Each code is pressed and released with one frame after each. Its group must read pressed
		// only after the press and released only after the release, and groups 14 to 18 answer to
		// both a direction and a digit.
		for(int[] group : groups) {
			for(int k = 1; k < group.length; k++) {
				GameMain.keyState.press(group[k], action(group[k]));
				GameMain.keyState.nextFrame();
				assertTrue("group " + group[0], manager.isKeyPressed(group[0]));
				assertFalse(manager.isKeyReleased(group[0]));
				GameMain.keyState.release(group[k], action(group[k]));
				GameMain.keyState.nextFrame();
				assertFalse(manager.isKeyPressed(group[0]));
				assertTrue("group " + group[0], manager.isKeyReleased(group[0]));
			}
		}
		// A frame with no change must clear the released flag, so a release is reported once.
		GameMain.keyState.nextFrame();
		assertFalse(manager.isKeyReleased(18));
	}

	@Test
	public void aKeyIsHeldFromPressToRelease() {
		start(0);
		// Keys.isHeld stays true on every frame from press to release and turns false only after
		// the release.
		GameMain.keyState.press('0', 0);
		frames(1);
		assertTrue(Keys.isHeld(0));
		frames(3);
		assertTrue(Keys.isHeld(0));
		GameMain.keyState.release('0', 0);
		frames(2);
		assertFalse(Keys.isHeld(0));
	}

	@Test
	public void finishRebuildsTheScreenInItsNewMode() {
		start(7);
		ModeScreen screen = (ModeScreen) ScreenManager.screen;
		assertTrue(screen.menu instanceof ListMenu);
		// finish() and one frame rebuild the same screen object for mode 6, so the ListMenu
		// becomes a TextMenu whose first option is text 15.
		screen.setMode(6);
		screen.finish();
		frames(1);
		assertTrue(screen.menu instanceof TextMenu);
		assertEquals(15, screen.menu.getSelected());
	}

	@Test
	public void choosingFrenchTurnsTheGameFrench() {
		ScreenManager manager = start(0);
		tap(FIRE);
		assertEquals(7, manager.state);
		// RIGHT moves the list to its second language and FIRE loads it, replacing the pack that
		// start loaded.
		tap(RIGHT);
		tap(FIRE);
		assertEquals(20481, GameMain.language);
		assertEquals("Jouer", Text.get(12));
		// The screen's text must be the very pack just loaded, not one built before the choice.
		assertSame(GameMain.languagePack, ScreenManager.screen.text);
		// the sound question, then the French flag on the splash
		assertEquals(15, ScreenManager.screen.menu.getSelected());
		tap(FIRE);
		// The buffer's last part must show frame 1.
		assertEquals(1, ScreenManager.screen.buffer.getFrame(ScreenManager.screen.buffer.getPartCount() - 1));
	}

	@Test
	public void yesPlaysTheMenuTrackAndNoStaysSilent() {
		start(7);
		// From state 7 the first FIRE takes the first language and the second answers yes, the
		// first option, so the menu track 0 starts playing.
		tap(FIRE);
		tap(FIRE);
		assertTrue(GameMain.audio.playing);
		assertEquals(0, GameMain.audio.track);
		assertFalse(GameMain.askSound);

		// start resets audio and askSound, so this half begins from the same point. RIGHT picks
		// the second option, which sets volume to 0, and setVolume(0) stops the player.
		start(7);
		tap(FIRE);
		tap(RIGHT);
		tap(FIRE);
		assertFalse(GameMain.audio.playing);
		assertEquals(0, GameMain.audio.volume);
		assertFalse(GameMain.askSound);
	}

	@Test
	public void theSplashLeadsToTheMainMenuAfterThreeSeconds() {
		ScreenManager manager = start(7);
		// With askSound false the question is skipped, and FIRE goes straight to the splash.
		GameMain.askSound = false;
		tap(FIRE);
		// At 50 ms a frame, 60 frames are 3000 ms: after 59 the state is still 7, and the 60th
		// moves it to state 1.
		frames(59);
		assertEquals(7, manager.state);
		frames(1);
		assertEquals(1, manager.state);
		assertTrue(ScreenManager.screen instanceof SettingsScreen);
	}

	@Test
	public void playLeadsToTheMap() {
		ScreenManager manager = start(1);
		tap(FIRE);
		assertEquals(10, manager.state);
	}

	@Test
	public void theMapStartsOnlyLevelsReached() {
		ScreenManager manager = start(1);
		// Unlocking two levels of the world at index 2 adds them to the map next to the one level
		// start leaves reached.
		Campaign.levelUnlocked[2][0] = true;
		Campaign.levelUnlocked[2][1] = true;
		manager.setState((short) 10);
		// DOWN moves from text 40 straight to 42.
		assertEquals(40, ScreenManager.screen.menu.getSelected());
		tap(DOWN);
		assertEquals(42, ScreenManager.screen.menu.getSelected());
		// FIRE opens the chosen world's levels. Below level text 48 comes 14, and UP goes back to
		// 48 before FIRE starts that level.
		tap(FIRE);
		tap(DOWN);
		assertEquals(48, ScreenManager.screen.menu.getSelected());
		tap(DOWN);
		assertEquals(14, ScreenManager.screen.menu.getSelected());
		tap(UP);
		tap(FIRE);
		assertEquals(9, manager.state);
		// The level's stageIndex is set to the world index, 2, just as Play.level sets it.
		assertEquals(2, Campaign.worldIndex);
		assertEquals(1, Campaign.levelIndex);
		assertEquals(2, Campaign.stageIndex);
	}

	@Test
	public void theStoryPageLeadsToTheMap() {
		ScreenManager manager = start(0);
		Campaign.worldIndex = 1;
		// Entering state 11 with worldIndex 1 marks the ending as reached. FIRE then returns to
		// the map with levelUnlocked[1][0] set.
		manager.setState((short) 11);
		assertTrue(GameMain.endingReached);
		tap(FIRE);
		assertEquals(10, manager.state);
		assertTrue(Campaign.levelUnlocked[1][0]);
	}
}
