/*
 * Most tests start from Play.level(world, level), which sets the campaign indices, enters state 9
 * and runs 25 frames. They then steer with held keys and read LevelScreen fields directly. state
 * is 0 while a start hint holds the level, 2 in play, 3 paused, 4 after a fatal hurt and 5 after a
 * world's last level. step turns from 0 to 1 once a stage is cleared. Enemies are downed with
 * hurt(999) rather than by fighting, through Play.clearStage and walkOut.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The level's jobs, played through ScreenManager and LevelScreen frame by frame
public class LevelTest extends Play {
	@Test
	public void aLevelOpensWithTheIntroThenTheCameraFollowsThePlayer() {
		start(0);
		Campaign.levelIndex = 1;
		ScreenManager.instance.setState((short) 9);
		LevelScreen level = (LevelScreen) ScreenManager.screen;
		frames(2);
		assertEquals(5, level.player.getFrame(0));
		// Holding RIGHT for 300 ms is six frames, and the player must then stand at x 24. Twenty
		// more frames bring the level to state 2 with the camera still at 0.
		hold(RIGHT, 300);
		assertEquals(24, level.player.getX(0));
		frames(20);
		assertEquals(2, level.state);
		assertEquals(0, level.player.viewX);
		hold(RIGHT, 2000);
		frames(1);
		assertTrue(level.player.getX(0) > 200);
		// Past x 200 the camera keeps the player 160 pixels in, half the 320-wide screen. The
		// first enemy's viewX must match, so enemies scroll with the player.
		assertEquals(level.player.getX(0) - 160, level.player.viewX);
		assertEquals(level.player.viewX, level.enemies[0].viewX);
	}

	@Test
	public void thePlayerMovesFightsAndTheGaugesFollow() {
		LevelScreen level = level(1, 1);
		Player player = level.player;
		// getDrawKey is the player's depth: UP lowers it and DOWN raises it.
		int y = player.getDrawKey(0);
		hold(UP, 200);
		assertTrue(player.getDrawKey(0) < y);
		hold(DOWN, 400);
		assertTrue(player.getDrawKey(0) > y);
		// up and right together climb and walk at once
		int x = player.getX(0);
		y = player.getDrawKey(0);
		// UP is pressed with no frame of its own, so it is held through the whole RIGHT hold and
		// both moves apply on the same frames.
		GameMain.keyState.press(UP, action(UP));
		hold(RIGHT, 200);
		GameMain.keyState.release(UP, action(UP));
		frames(1);
		assertTrue(player.getX(0) > x);
		assertTrue(player.getDrawKey(0) < y);
		// The left soft key shows frame 4 and '*' shows frame 6. The frames between let each
		// action end before the next starts.
		tap(LEFT_SOFT);
		assertEquals(4, player.getFrame(0));
		frames(10);
		tap('*');
		assertEquals(6, player.getFrame(0));
		frames(12);
		// an attack in reach costs stamina and hurts the enemy
		Enemy enemy = level.enemies[0];
		// The enemy is placed 30 pixels ahead at the same depth so that the '9' attack reaches it.
		// Stamina must end 500 below its maximum plus 50 regained within the tap, and the enemy
		// loses 25 health.
		enemy.setPosition(0, player.getX(0) + 30, player.getDrawKey(0));
		int health = enemy.health;
		tap('9');
		assertEquals(player.getMaxStamina() - 500 + 50, player.getStamina());
		assertEquals(health - 25, enemy.health);
		// With the enemy downed, 12 frames must refill stamina to its maximum.
		enemy.hurt(999);
		frames(12);
		assertEquals(player.getMaxStamina(), player.getStamina());
		player.hurt(50);
		frames(1);
		// The health bar is hud part 4 measured against box 3's width. For example, with a full
		// width of 80, a maximum of 200 and 150 health left, the clip width is 80*150/200 = 60 and
		// x is -(80*50/200) = -20.
		int full = level.hud.getBox(3, 0)[2];
		int shown = full * player.getHealth() / player.getMaxHealth();
		assertTrue(shown < full);
		assertEquals(shown, level.hud.parts[4][ScreenBuffer.CLIP + 2]);
		assertEquals(-(full * (player.getMaxHealth() - player.getHealth()) / player.getMaxHealth()), level.hud.parts[4][ScreenBuffer.X]);
	}

	@Test
	public void crouchingIsRefusedOnStageKindsOneAndTwo() {
		LevelScreen level = level(1, 2);
		// Level 2 of world 1 has stage kind 1, where the left soft key must leave the player on
		// frame 1 instead of frame 4.
		assertEquals(1, level.level.stageKind);
		tap(LEFT_SOFT);
		assertEquals(1, level.player.getFrame(0));
	}

	@Test
	public void wavesWalkInThenTheLevelScrollsToTheNextStage() {
		LevelScreen level = level(1, 1);
		// Downing the first enemy lets the first wave in. Each walking layer-0 enemy must start at
		// x 0 or at 300 or more, and their count must equal waveSizes[0].
		level.enemies[0].hurt(999);
		frames(1);
		int walking = 0;
		for(int i = 0; i < level.enemies.length; i++) {
			if(level.enemies[i].getLayer() == 0 && level.enemies[i].isAlive()) {
				walking++;
				assertTrue(level.enemies[i].getX(0) == 0 || level.enemies[i].getX(0) >= 300);
			}
		}
		assertEquals(level.level.waveSizes[0], walking);
		clearStage(level);
		// A cleared stage sets step 1 and turns hud part 0 to frame 1.
		assertEquals(1, level.step);
		assertEquals(1, level.hud.getFrame(0));
		walkOut(level);
		// After walking out, 62 frames end the scroll: stage 1, player on layer 1, step back to 0
		// and the camera one 320-pixel screen along.
		frames(62);
		assertEquals(1, Progress.stage);
		assertEquals(1, level.player.getLayer());
		assertEquals(0, level.step);
		assertEquals(320, level.player.viewX);
	}

	@Test
	public void thePauseMenuShowsItsPagesAndLeadsBackOrToTheMap() {
		LevelScreen level = level(1, 1);
		// The right soft key pauses the level in state 3 with the hud hidden, and five frames
		// bring the menu to phase 1.
		tap(RIGHT_SOFT);
		assertEquals(3, level.state);
		assertFalse(level.hud.isVisible());
		frames(5);
		assertEquals(1, level.menuPhase);
		assertEquals(21, level.menuLayer.getFrame(1));
		// DOWN shows shop page A and a second DOWN swaps it for page B. Two UPs hide both, and
		// FIRE resumes play with the hud back.
		tap(DOWN);
		assertEquals(2, level.menuLayer.getFrame(0));
		assertTrue(level.shopLayerA.isVisible());
		tap(DOWN);
		assertTrue(level.shopLayerB.isVisible());
		assertFalse(level.shopLayerA.isVisible());
		tap(UP);
		tap(UP);
		assertFalse(level.shopLayerB.isVisible());
		tap(FIRE);
		assertEquals(2, level.state);
		assertTrue(level.hud.isVisible());

		tap(RIGHT_SOFT);
		frames(5);
		// On a second pause, RIGHT moves to part 2 of the menu, and FIRE there leads to state 10
		// with audio track 0.
		tap(RIGHT);
		assertEquals(21, level.menuLayer.getFrame(2));
		tap(FIRE);
		assertEquals(10, ScreenManager.instance.state);
		assertEquals(0, GameMain.audio.track);
	}

	@Test
	public void startHintsHoldTheLevelUntilClosed() {
		start(0);
		// With both hint flags set, the level still waits in state 0 after 30 frames. FIRE moves
		// the dialog from text 56 to text 62, the right soft key leaves it open, and FIRE again
		// closes it so that play starts within 30 frames.
		Campaign.showStartHint = Campaign.showFinal = true;
		ScreenManager.instance.setState((short) 9);
		LevelScreen level = (LevelScreen) ScreenManager.screen;
		frames(30);
		assertEquals(0, level.state);
		assertFalse(level.hud.isVisible());
		assertEquals(Text.get(56), level.dialog.body);
		tap(FIRE);
		assertEquals(Text.get(62), level.dialog.body);
		tap(RIGHT_SOFT);
		assertEquals(0, level.state);
		tap(FIRE);
		assertFalse(level.dialog.isVisible());
		assertTrue(level.hud.isVisible());
		frames(30);
		assertEquals(2, level.state);
	}

	@Test
	public void gameOverRetriesOrQuits() {
		LevelScreen level = level(1, 1);
		level.player.hurt(999);
		frames(2);
		// Two frames after a fatal hurt, the level is in state 4 with a confirm dialog. Its first
		// option builds a new level screen in state 9, and after RIGHT the second option leads to
		// state 1.
		assertEquals(4, level.state);
		assertNotNull(level.confirmDialog);
		tap(FIRE);
		assertNotSame(level, ScreenManager.screen);
		assertEquals(9, ScreenManager.instance.state);

		level = level(1, 1);
		level.player.hurt(999);
		frames(2);
		tap(RIGHT);
		tap(FIRE);
		assertEquals(1, ScreenManager.instance.state);
	}

	@Test
	public void trapsHurtAndLowHealthIsHintedAtTheNextLevel() {
		LevelScreen level = level(1, 1);
		Player player = level.player;
		// Standing on the first trap hurts on the next frame but does not yet set showLowHealth.
		player.setPosition(0, level.traps[0].getX(0), level.traps[0].getDrawKey(0));
		frames(1);
		assertTrue(player.getHealth() < player.getMaxHealth());
		assertFalse(Campaign.showLowHealth);
		// Cut to 20 health, the player sets showLowHealth but not showFinal, and the next level
		// opens on hint text 60.
		player.setPosition(0, 24, 176);
		frames(13);
		player.hurt(player.getHealth() - 20);
		assertTrue(Campaign.showLowHealth);
		assertFalse(Campaign.showFinal);
		ScreenManager.instance.setState((short) 9);
		level = (LevelScreen) ScreenManager.screen;
		assertEquals(Text.get(60), level.dialog.body);
	}

	@Test
	public void aWonLevelLeadsToTheNextAndAWonWorldToItsStory() {
		LevelScreen level = level(1, 1);
		// Winning level 1 advances levelIndex, unlocks levelUnlocked[0][1] and builds a new level
		// screen.
		win(level);
		assertEquals(1, Campaign.levelIndex);
		assertNotSame(level, ScreenManager.screen);
		assertEquals(9, ScreenManager.instance.state);
		assertTrue(Campaign.levelUnlocked[0][1]);

		// Level 4 is the last column of the 5 by 4 unlock table. Winning it leaves state 5, and 40
		// frames later the story state 11 opens with worldIndex 1 and levelIndex 0.
		level = level(1, 4);
		win(level);
		assertEquals(5, level.state);
		frames(40);
		assertEquals(11, ScreenManager.instance.state);
		assertEquals(1, Campaign.worldIndex);
		assertEquals(0, Campaign.levelIndex);

		// Winning world 5 level 4, the table's last cell, leads to state 1 with gameComplete set.
		win(level(5, 4));
		frames(40);
		assertEquals(1, ScreenManager.instance.state);
		assertTrue(Campaign.gameComplete);
	}

	// Clears each stage and walks on out of it
	private void win(LevelScreen level) {
		// Each stage also gets 62 frames to scroll in the next, the same wait the wave test needs.
		for(int stage = 0; stage < level.level.stageCount; stage++) {
			clearStage(level);
			walkOut(level);
			frames(62);
		}
	}
}
