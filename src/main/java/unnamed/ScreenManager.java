/*
 * Owns the one active screen and swaps it when setState gets a different state number. It releases
 * the old screen and the tiles, then createScreen builds, configures and initialises the next
 * screen and picks its music. The screen sits in a static field, and the constructor stores the
 * manager in the static instance and starts at state 0. update and render forward to the current
 * screen, with the overlay painted first. isKeyPressed and isKeyReleased turn logical key codes
 * into raw codes of the shared KeyState, and several logical codes accept any of two or three raw
 * keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// State machine that manages transitions between all top-level game screens
public class ScreenManager {

	// References to the GameMain key state for reading input
	private KeyState input;
	
	/**
	 * Holds -1 until the constructor's first setState, so that call always passes the change
	 * check.
	 */
	public short state;
	
	/**
	 * Static, so it is reachable without a manager reference; null between release and creation
	 * and after release().
	 */
	public static BaseScreen screen;
	
	public ScreenBuffer overlay;
	
	public static ScreenManager instance;
	
	public ScreenManager() {
		instance = this;
		this.input = GameMain.keyState;
		this.state = -1;
		this.setState((short) 0);
	}
	
	// Transition to a new screen state — destroys the current screen, cleans up resources, and creates the next one.
	// State 9 is rebuilt even when it is already the current state.
	public void setState(short state) {
		if(this.state != state || this.state == 9) {
			GameMain.screenChanging = true;	
			if(screen != null)		
				screen.release();
			screen = null;
			// Done before createScreen, so tile sets selected by the old screen are dropped before
			// the new screen selects its own.
			Tiles.release();
			// Must be set before createScreen, which switches on it and passes it to ModeScreen as
			// the mode.
			this.state = state;
			createScreen();
		}
	}
	
	private void createScreen() {
		switch(state) {
		case 0:
			screen = new TitleScreen();
			break;
		case 1:
			screen = new SettingsScreen();
			screen.setOpaque(true);
			GameMain.audio.stop();
			GameMain.audio.playTrack(0);
			break;
		case 6:
		case 7:
		case 8:
			screen = new ModeScreen(this.state);
			screen.setOpaque(false);
			break;
		case 9:
			screen = new LevelScreen();	
			screen.setOpaque(true);	
			// Music stops first so the new track replaces the old one; for example, stage index 2
			// outside challenge type 3 plays track 3, and indices outside 0–4 leave the music
			// stopped.
			GameMain.audio.stop();
			// Challenge type 3 has its own track; otherwise the track follows the stage
			if(Campaign.challengeType == 3) {
				GameMain.audio.playTrack(6);
			} else
			switch(Campaign.stageIndex) {
			case 0:
				GameMain.audio.playTrack(1);
				break;
			case 1:
				GameMain.audio.playTrack(2);
				break;
			case 2:
				GameMain.audio.playTrack(3);
				break;
			case 3:
				GameMain.audio.playTrack(4);
				break;
			case 4:
				GameMain.audio.playTrack(5);
				break;
			}			
			break;
		case 10:
			screen = new MapScreen();
			screen.setOpaque(true);
			break;
		case 11:
			screen = new DialogScreen();			
			screen.setOpaque(true);
			break;
		}
		// init runs only if the new screen is not already ready.
		if(!screen.ready)
			screen.init();
	}
	
	public boolean isKeyPressed(int key) {
		// Logical codes 0–11, 21 and 22 each test one raw key, and 12–19 accept any of their
		// listed raw keys; 20 and any other code return false. For example, 14 is true if raw key
		// 1, 30 or 18 is pressed.
		switch(key) {
		// Single keys
		case 0:
			return input.isPressed((byte) 16);
		case 1:
			return input.isPressed((byte) 17);
		case 2:
			return input.isPressed((byte) 18);
		case 3:
			return input.isPressed((byte) 19);
		case 4:
			return input.isPressed((byte) 20);
		case 5:
			return input.isPressed((byte) 21);
		case 6:
			return input.isPressed((byte) 22);
		case 7:
			return input.isPressed((byte) 23);
		case 8:
			return input.isPressed((byte) 24);
		case 9:
			return input.isPressed((byte) 25);
		case 10:
			return input.isPressed((byte) 10);
		case 11:
			return input.isPressed((byte) 3);
		
		// Any of several keys
		case 12:
			return (
				(input.isPressed((byte) 27)
				|| input.isPressed((byte) 7))
				);
		case 13:
			return (
				(input.isPressed((byte) 29)
				|| input.isPressed((byte) 15))
				);
		case 14:
			return (
				(input.isPressed((byte) 1)
				|| input.isPressed((byte) 30)
				|| input.isPressed((byte) 18))
				);
		case 15:
			return (
				(input.isPressed((byte) 2)
				|| input.isPressed((byte) 32)
				|| input.isPressed((byte) 20))
				);
		case 16:
			return (
				(input.isPressed((byte) 5)
				|| input.isPressed((byte) 33)
				|| input.isPressed((byte) 22))
					);
		case 17:
			return (
				(input.isPressed((byte) 6)
				|| input.isPressed((byte) 31)
				|| input.isPressed((byte) 24))
					);
		case 18:
			return (
				(input.isPressed((byte) 8)
				|| input.isPressed((byte) 34)
				|| input.isPressed((byte) 21))
					);
		case 19:
			return (
				(input.isPressed((byte) 4)
				|| input.isPressed((byte) 15))
					);
		case 21:
			return input.isPressed((byte) 7);
		case 22:
			return input.isPressed((byte) 15);
		}
		return false;
	}
	
	public boolean isKeyReleased(int key) {
		// Same table as isKeyPressed but queried with isReleased, so a mapping change must be made
		// in both methods.
		switch(key) {
		// Single keys
		case 0:
			return input.isReleased((byte) 16);
		case 1:
			return input.isReleased((byte) 17);
		case 2:
			return input.isReleased((byte) 18);
		case 3:
			return input.isReleased((byte) 19);
		case 4:
			return input.isReleased((byte) 20);
		case 5:
			return input.isReleased((byte) 21);
		case 6:
			return input.isReleased((byte) 22);
		case 7:
			return input.isReleased((byte) 23);
		case 8:
			return input.isReleased((byte) 24);
		case 9:
			return input.isReleased((byte) 25);
		case 10:
			return input.isReleased((byte) 10);
		case 11:
			return input.isReleased((byte) 3);
		
		// Any of several keys
		case 12:
			return (
				(input.isReleased((byte) 27)
				|| input.isReleased((byte) 7))
				);
		case 13:
			return (
				(input.isReleased((byte) 29)
				|| input.isReleased((byte) 15))
				);
		case 14:
			return (
				(input.isReleased((byte) 1)
				|| input.isReleased((byte) 30)
				|| input.isReleased((byte) 18))
				);
		case 15:
			return (
				(input.isReleased((byte) 2)
				|| input.isReleased((byte) 32)
				|| input.isReleased((byte) 20))
				);
		case 16:
			return (
				(input.isReleased((byte) 5)
				|| input.isReleased((byte) 33)
				|| input.isReleased((byte) 22))
					);
		case 17:
			return (
				(input.isReleased((byte) 6)
				|| input.isReleased((byte) 31)
				|| input.isReleased((byte) 24))
					);
		case 18:
			return (
				(input.isReleased((byte) 8)
				|| input.isReleased((byte) 34)
				|| input.isReleased((byte) 21))
					);
		case 19:
			return (
				(input.isReleased((byte) 4)
				|| input.isReleased((byte) 15))
					);
		case 21:
			return input.isReleased((byte) 7);
		case 22:
			return input.isReleased((byte) 15);
		}
		return false;
	}
	
	public void update() {
		if(screen != null) {
			screen.update();
		}
	}
	
	public void render(Graphics g) {
		// The overlay is painted first so the screen renders on top of it.
		if(this.overlay != null) {
			this.overlay.paint(g);
		}
		if(screen != null) {
			screen.render(g);
		}
	}
	
	public void pauseScreen() {
		if(screen != null) {
			screen.pause();
		}	
	}
	
	// Sets GameMain.endingReached while the dialog screen (state 11) is active.
	public void markEnding(){
		if (state == 11)
			GameMain.endingReached = true;
	}
	
	public void release() {
		// Unlike setState, this leaves state and tiles untouched, so state still names the
		// released screen.
		if(screen != null) {
			screen.release();
			screen = null;
		}
	}
}
