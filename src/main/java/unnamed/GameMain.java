package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The MIDlet: the game's shared state, its full-screen canvas and the thread that runs the frames
public class GameMain extends MIDlet implements Runnable {
	public static KeyState keyState = new KeyState();
	public static LevelData level = new LevelData();
	public static Sound audio = new Sound();
	// the language pack in use, and its id
	public static Text languagePack = new Text(20480);
	public static int language = 20480;
	// true until the sound question is answered
	public static boolean askSound = true;
	public static boolean screenChanging;
	public static boolean endingReached;
	public static GameMain instance;
	private static Random random = new Random();
	private ScreenManager manager;
	private Canvas canvas;
	Thread thread;
	private boolean running;

	protected void startApp() {
		// startApp runs again after each pause, but the manager and canvas are made only the first
		// time.
		if(this.manager == null) {
			instance = this;
			this.manager = new ScreenManager();
			this.canvas = new Canvas() {
				protected void paint(Graphics g) {
					manager.render(g);
				}

				protected void keyPressed(int key) {
					keyState.press(key, this.action(key));
				}

				protected void keyReleased(int key) {
					keyState.release(key, this.action(key));
				}

				protected void hideNotify() {
					manager.pauseScreen();
				}

				// getGameAction throws IllegalArgumentException for an unknown key code; such a
				// key counts as action 0.
				private int action(int key) {
					try {
						return this.getGameAction(key);
					} catch(IllegalArgumentException e) {
						return 0;
					}
				}
			};
			this.canvas.setFullScreenMode(true);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
		// One thread for the life of the MIDlet; running is set before it starts so its loop runs.
		if(this.thread == null) {
			this.running = true;
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	protected void pauseApp() {
		this.manager.pauseScreen();
	}

	protected void destroyApp(boolean unconditional) {
		// The loop ends at its next check of running.
		this.running = false;
		this.manager.release();
		audio.stop();
	}

	public void exit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	public static int nextRandom() {
		// The shift clears the sign bit: 0 to 2^31 - 1, never negative.
		return random.nextInt() >>> 1;
	}

	// One frame of ms: this frame's keys, the held keys, then the screen's update
	public static void frame(int ms) {
		BaseScreen.frameTime = ms;
		keyState.nextFrame();
		Keys.update();
		ScreenManager.instance.update();
	}

	// About 20 frames a second; a frame that changed screens restarts the clock, so loading is no frame
	public void run() {
		long last = System.currentTimeMillis();
		while(this.running) {
			long start = System.currentTimeMillis();
			frame((int) (start - last));
			last = start;
			if(screenChanging) {
				screenChanging = false;
				last = System.currentTimeMillis();
			}
			this.canvas.repaint();
			this.canvas.serviceRepaints();
			// The rest of 50 ms, at least 5 so painting and keys get time when a frame overruns. A
			// 30 ms frame sleeps 20, a 48 ms frame 5.
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch(InterruptedException e) {
				// An interrupt ends the loop.
				this.running = false;
			}
		}
	}
}
