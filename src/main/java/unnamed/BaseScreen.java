package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// Base of every screen: loading in steps, the buffers shown over it, its timer and its pause
public class BaseScreen {
	// ms of the current frame
	public static int frameTime;

	public int loadStep;
	public int initStep;
	public int step;
	// ms since the screen (re)started
	public int timer;
	public boolean ready;
	public boolean paused;
	public ScreenBuffer buffer;
	public Widget menu;
	public Text text = GameMain.languagePack;
	public ScreenManager manager = ScreenManager.instance;
	public int[] values = new int[4];
	public int[] scratch = new int[4];
	private boolean opaque;
	private Vector shown = new Vector();

	// Step hooks: each counts its step down to 0; the first call starts it from 0
	public void loadingStep() {}

	public void initSprites() {}

	public void updateScene() {}

	public void initMode() {}

	public void showDialog() {}

	public void onEnter() {}

	public void paint(Graphics g) {}

	/**
	 * Each hook is called until its counter is back at 0, so a hook that never brings its counter
	 * to 0 keeps init from returning.
	 */
	public void init() {
		do this.loadingStep(); while(this.loadStep != 0);
		do this.initSprites(); while(this.initStep != 0);
		do this.updateScene(); while(this.step != 0);
		this.initMode();
		this.showDialog();
		this.onEnter();
		// The timer restarts at 0 and ready is cleared, so update does not build the screen again
		// on the next frame.
		this.timer = 0;
		this.ready = false;
	}

	public void update() {
		this.timer += frameTime;
		if(this.ready) {
			// The buffers are dropped first, so init shows them again from an empty list.
			this.shown.removeAllElements();
			this.init();
		}
		if(this.paused && this.manager.isKeyPressed(18))
			this.paused = false;
	}

	// Shows a buffer over the screen, after those of a lower or the same depth
	public void show(ScreenBuffer buffer) {
		// Walks back only past deeper buffers, so the list stays sorted by depth and equal depths
		// keep the order they were shown in. Depths 0, 2, 2 plus a new 2 put it at index 3.
		int i = this.shown.size();
		while(i > 0 && ((ScreenBuffer) this.shown.elementAt(i - 1)).depth > buffer.depth)
			i--;
		this.shown.insertElementAt(buffer, i);
	}

	public void render(Graphics g) {
		if(this.opaque) {
			// Clears the 320 x 240 screen to black before the screen's own paint and its buffers.
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
		}
		this.paint(g);
		for(int i = 0; i < this.shown.size(); i++)
			((ScreenBuffer) this.shown.elementAt(i)).paint(g);
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void pause() {
		this.paused = true;
	}

	public void release() {
		this.shown.removeAllElements();
	}

	// The screen is built again, in its mode of then, on the next update
	public void finish() {
		this.ready = true;
	}
}
