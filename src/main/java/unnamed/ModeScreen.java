/*
 * Drives three startup screens chosen by a mode number. Mode 7 is a five-item language menu, mode
 * 6 is a two-item menu whose picks start music or resume audio, and mode 8 shows a picture over a
 * tiled background until a timer window switches the manager to state 1. initMode builds and shows
 * the menu for the current mode, and updateScene assembles the ScreenBuffer one step per call.
 * update sends input to the handler for the mode while the inherited ready flag is false, and the
 * handlers write shared GameMain settings, pick the next mode and call finish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Screen for states 6, 7 and 8: a two-item text menu, a five-item list menu, and a tiled picture with a sprite.
public class ModeScreen extends BaseScreen {
	/**
	 * Same value as the manager state that built this screen (6, 7 or 8); updateScene and update
	 * do nothing for other values.
	 */
	private int mode;
	
	public ModeScreen(int mode) {
		super();
		this.mode = mode;
	}
	
	public void updateScene() {
		switch(mode) {
		case 6:
		case 7:
			// Steps run downward, one per call: step 0 creates an empty buffer and jumps to the
			// highest step, each build step then decrements, and step 1 shows the finished buffer.
			switch(this.step) {
			case 0:
				this.buffer = new ScreenBuffer();				
				this.step = 2;
				break;
			case 1:
				this.show(this.buffer);
				this.step--;
				break;
			case 2:
				// Cover the 320x240 area with copies of tile 3077
				Tiles.select(3077, -1);
				this.values[0] = Tiles.currentTileSet();
				this.values[2] = Tiles.tileSets[this.values[0]][0].getWidth(0);
				this.values[3] = Tiles.tileSets[this.values[0]][0].getHeight(0);
				// The extra column and row let tiles reach past the edges; for 32x32 tiles that is
				// 320/32+1 = 11 columns and 240/32+1 = 8 rows, so 88 parts are reserved.
				int cols = 320 / this.values[2] + 1;
				int rows = 240 / this.values[3] + 1;
				this.buffer.ensureSize(cols * rows);
				for(int x = 0; x < cols; x++) {
					for(int y = 0; y < rows; y++) {
						this.buffer.bindTile(3077);
						// Each new part is addressed as the last part in the buffer and placed at
						// x and y multiples of the tile size.
						this.buffer.setPosition(this.buffer.getPartCount() - 1, this.values[2] * x, this.values[3] * y);
					}
				}
				this.step--;
				break;
			}
			break;
		case 8:
			switch(this.step) {
			case 0:
				this.buffer = new ScreenBuffer();				
				this.step = 3;
				break;
			case 1:
				this.show(this.buffer);
				this.step--;
				break;				
			case 2:
				// The chosen language's flag, drawn at the centre
				switch(GameMain.language) {
				case 20481:
					buffer.addPart(1027, 1025, 1, 160, 120);
					break;
				case 20482:
					buffer.addPart(1027, 1025, 3, 160, 120);
					break;
				case 20483:
					buffer.addPart(1027, 1025, 2, 160, 120);
					break;
				case 20484:
					buffer.addPart(1027, 1025, 4, 160, 120);
					break;
				default:
					buffer.addPart(1027, 1025, 0, 160, 120);

				}	
				this.step--;
				break;		
			case 3:
				// Same tiled background, with one extra slot for the sprite
				Tiles.select(3077, -1);
				this.values[0] = Tiles.currentTileSet();
				this.values[2] = Tiles.tileSets[values[0]][0].getWidth(0);
				this.values[3] = Tiles.tileSets[values[0]][0].getHeight(0);
				int cols = 320 / this.values[2] + 1;
				int rows = 240 / this.values[3] + 1;
				// The extra slot holds the part added by step 2, which runs after this step
				// because steps count down.
				this.buffer.ensureSize(cols * rows + 1);
				for(int x = 0; x < cols; x++) {
					for(int y = 0; y < rows; y++) {
						this.buffer.bindTile(3077);
						this.buffer.setPosition(buffer.getPartCount() - 1, this.values[2] * x, this.values[3] * y);
					}
				}
				this.step--;
				break;
			}
			break;
		}
	}
		
	public void paint(Graphics g) {}
	
	public void onEnter() {}
	
	/**
	 * Stores the mode without rebuilding the buffer or menu; later updateScene, initMode and
	 * update calls read the new value.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	// Builds the menu for the current mode and shows it; mode 8 drops the menu.
	public void initMode() {
		int items[] = new int[0];
		int style = 0;
		switch(this.mode) {
		case 7:
			menu = new ListMenu();
			// Only mode 7 sets a non-zero style, which sends it through the shared block below
			// that also sets full-screen bounds; mode 6 lays out its menu inline without bounds.
			style = 1;
			items = new int[]{
				2,
				3,
				4,
				5,
				6,
			};
			break;
		case 8:
			// Mode 8 has no menu, so the current one is disposed and cleared, which also skips the
			// show block below.
			menu.dispose();
			menu = null;
			break;
		case 6:
			menu = new TextMenu();
			menu.setStyle(1);
			menu.setText(text.get(9));
			items = new int[]{
				15,
				16
			};
			menu.setItemCount(items.length);
			menu.setOptions(items);
			menu.layout();
			break;
		}
		if(style != 0) {
			menu.setItemCount(items.length);
			menu.setBounds(0, 0, 320, 240);
			menu.setOptions(items);
			menu.layout();
		}
		if(menu != null) {
			menu.setSpeed(50);
			menu.setActive(true);
			this.show(menu);	
		}
	}
	
	public void handleSoundInput() {
		// Keys 14 and 17 are logical codes that ScreenManager.isKeyPressed expands to any of three
		// raw keys each.
		if(this.manager.isKeyPressed(14)) {
			menu.selectPrevious();
		}
		if(this.manager.isKeyPressed(17)) {
			menu.selectNext();
		}
		if(this.manager.isKeyPressed(18)) {
			// Both choices clear askSound, so a later language pick goes straight to mode 8; any
			// other selected value does nothing.
			switch(menu.getSelected())
			{
			case 15:
				GameMain.audio.playMusic(0);
				GameMain.askSound = false;
				setMode(8);
				finish();	
				break;
			case 16:
				GameMain.audio.resume();
				GameMain.askSound = false;
				setMode(8);
				finish();			
				break;
			}
		}
	}	
		
	public void handleLanguageInput() {
		if(this.manager.isKeyPressed(14)) {
			menu.selectPrevious();
		}
		if(this.manager.isKeyPressed(17)) {
			menu.selectNext();
		}
		// Key 13 also confirms here, while the sound menu accepts only 18.
		if(this.manager.isKeyPressed(18)
		|| this.manager.isKeyPressed(13)) {
			switch(menu.getSelected())
			{	
			case 2:
				GameMain.language = 20480;
				break;
			case 3:
				GameMain.language = 20481;
				break;
			case 4:
				GameMain.language = 20483;
				break;
			case 5:
				GameMain.language = 20482;
				break;
			case 6:
				GameMain.language = 20484;
				break;
			}

			// Runs even when no case matched, reloading whatever GameMain.language already holds.
			Text.select(GameMain.language);
			text = GameMain.languagePack;
			GameMain.audio.setVolume(0);
			// Goes to the sound menu only while askSound is still set.
			if(GameMain.askSound) {
				this.setMode(6);			
			} else
			{
			this.setMode(8);			
			}
			this.finish();
		}
	}
	
	// Switches the manager to state 1 while the timer is between 3000 and 5000.
	public void handleSplash() {
		if(super.timer >= 3000 && super.timer < 5000) {
			this.manager.setState((short) 1);
		}
	}
		
	public void update() {
		super.update();
		if(!this.ready) {
			switch(this.mode) {
			case 6:
				handleSoundInput();
				break;
			case 7:
				handleLanguageInput();
				break;
			case 8:
				handleSplash();
				break;
			}
		}
	}
}
