package unnamed;

import javax.microedition.lcdui.Canvas;

// The keys that went down or up since the last frame, as the byte codes ScreenManager reads:
// game actions LEFT 1, UP 2, DOWN 5, RIGHT 6, FIRE 8; * 3; # 10; digits 16-25, with 4, 2, 8, 6 and 5
// on the digit bytes of left, up, down, right and fire (18, 20, 22, 24, 21); right soft key 27, left soft key 29.
public class KeyState {
	private static final byte[] DIGITS = {16, 17, 20, 19, 18, 21, 24, 23, 22, 25};
	private long pressed;
	private long released;
	private long nextPressed;
	private long nextReleased;

	public boolean isPressed(byte code) {
		return (this.pressed >> code & 1) != 0;
	}

	public boolean isReleased(byte code) {
		return (this.released >> code & 1) != 0;
	}

	public synchronized void press(int keyCode, int gameAction) {
		this.nextPressed |= bits(keyCode, gameAction);
	}

	public synchronized void release(int keyCode, int gameAction) {
		this.nextReleased |= bits(keyCode, gameAction);
	}

	// Starts a frame: the edges since the last one become this frame's
	public synchronized void nextFrame() {
		this.pressed = this.nextPressed;
		this.released = this.nextReleased;
		this.nextPressed = 0;
		this.nextReleased = 0;
	}

	private static long bits(int keyCode, int gameAction) {
		int code = 0;
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			code = DIGITS[keyCode - Canvas.KEY_NUM0];
		} else if(keyCode == Canvas.KEY_STAR) {
			code = 3;
		} else if(keyCode == Canvas.KEY_POUND) {
			code = 10;
		} else if(keyCode == -7) {
			code = 27;
		} else if(keyCode == -6) {
			code = 29;
		}
		int action = 0;
		switch(gameAction) {
		case Canvas.LEFT:
			action = 1;
			break;
		case Canvas.UP:
			action = 2;
			break;
		case Canvas.DOWN:
			action = 5;
			break;
		case Canvas.RIGHT:
			action = 6;
			break;
		case Canvas.FIRE:
			action = 8;
			break;
		}
		return (1L << code | 1L << action) & ~1L;
	}
}
