package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// A list of parts drawn together: each a sheet, a frame, an anchor and an optional clip box
public class ScreenBuffer {
	// a part's values
	protected static final int FRAME = 0;
	protected static final int X = 1;
	protected static final int Y = 2;
	protected static final int TIME = 3;
	protected static final int CLIPPED = 4;
	protected static final int CLIP = 5;
	/**
	 * A part is 10 ints: frame, x, y, time, clipped flag, clip x, y, w, h, then the sequence step.
	 */
	protected static final int STEP = 9;

	protected Sheet[] sheets;
	protected int[][] parts;
	// per part: null, or the frames and their times that animate() plays once
	protected int[][][] sequences;
	protected int count;
	protected int viewX;
	protected int viewY;
	private boolean visible = true;
	public int depth;
	public int style;

	public ScreenBuffer() {
		this.allocate(0);
	}

	public void allocate(int size) {
		this.sheets = new Sheet[0];
		this.parts = new int[0][];
		this.sequences = new int[0][][];
		this.count = 0;
		this.ensureSize(size);
	}

	public void ensureSize(int size) {
		if(size > this.parts.length) {
			Sheet[] sheets = new Sheet[size];
			int[][] parts = new int[size][];
			int[][][] sequences = new int[size][][];
			// Only the first count entries are copied. The arrays grow here but never shrink.
			System.arraycopy(this.sheets, 0, sheets, 0, this.count);
			System.arraycopy(this.parts, 0, parts, 0, this.count);
			System.arraycopy(this.sequences, 0, sequences, 0, this.count);
			this.sheets = sheets;
			this.parts = parts;
			this.sequences = sequences;
		}
	}

	// Adds a part: frame of image imageId cut by table dataId, anchored at x, y
	public void addPart(int imageId, int dataId, int frame, int x, int y) {
		if(this.count == this.parts.length)
			this.ensureSize(this.count * 2 + 1);
		Tiles.select(imageId, dataId);
		this.sheets[this.count] = Tiles.tileSets[Tiles.currentTileSet()][0];
		this.parts[this.count] = new int[] {frame, x, y, 0, 0, 0, 0, 0, 0, 0};
		this.count++;
	}

	// Adds a part showing the whole image
	public void bindTile(int imageId) {
		this.addPart(imageId, -1, 0, 0, 0);
	}

	public void setPosition(int i, int x, int y) {
		this.parts[i][X] = x;
		this.parts[i][Y] = y;
	}

	public int getPartCount() {
		return this.count;
	}

	public int getFrame(int i) {
		return this.parts[i][FRAME];
	}

	public void setFrame(int i, int frame) {
		this.parts[i][FRAME] = frame;
		// The time restarts and any sequence is dropped, so the new frame's chain runs from its
		// start.
		this.parts[i][TIME] = 0;
		this.sequences[i] = null;
	}

	// Shows frames[0] for times[0] ms, then each next one for its time; then the frame's own chain goes on
	public void playSequence(int i, int[] frames, int[] times) {
		this.setFrame(i, frames[0]);
		this.sequences[i] = new int[][] {frames, times};
		this.parts[i][STEP] = 0;
	}

	// Box k of part i's frame, moved to the part's anchor, as a new array
	public int[] getBox(int i, int k) {
		int[] frame = this.sheets[i].frames[this.parts[i][FRAME]];
		// Boxes start at value 9 of a frame, four values each (x, y, w, h): box 6 is values 33 to
		// 36.
		int b = 9 + k * 4;
		return new int[] {this.parts[i][X] + frame[b], this.parts[i][Y] + frame[b + 1], frame[b + 2], frame[b + 3]};
	}

	// Part i is drawn only inside a copy of box
	public void setBox(int i, int[] box) {
		this.parts[i][CLIPPED] = 1;
		System.arraycopy(box, 0, this.parts[i], CLIP, 4);
	}

	// Runs the parts' sequences and frame chains by the current frame's time
	public void animate() {
		for(int i = 0; i < this.count; i++) {
			int[] part = this.parts[i];
			int[][] sequence = this.sequences[i];
			part[TIME] += BaseScreen.frameTime;
			if(sequence != null) {
				// One long frame may pass several steps, and the leftover time carries into the
				// next.
				while(sequence != null && part[TIME] >= sequence[1][part[STEP]]) {
					part[TIME] -= sequence[1][part[STEP]];
					// After the last step the part keeps the last frame and follows its chain.
					if(++part[STEP] == sequence[0].length) {
						sequence = this.sequences[i] = null;
					} else {
						part[FRAME] = sequence[0][part[STEP]];
					}
				}
			} else {
				int[] frame = this.sheets[i].frames[part[FRAME]];
				// Value 7 is how long the frame shows and value 8 the frame after it. A time of 0
				// holds the frame, and its time stays at 0.
				while(frame[7] > 0 && part[TIME] >= frame[7]) {
					part[TIME] -= frame[7];
					part[FRAME] = frame[8];
					frame = this.sheets[i].frames[part[FRAME]];
				}
				if(frame[7] == 0)
					part[TIME] = 0;
			}
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	// The colour style of text drawn on this buffer
	public void setStyle(int style) {
		this.style = style;
	}

	public void paint(Graphics g) {
		if(!this.visible)
			return;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		for(int i = 0; i < this.count; i++) {
			int[] part = this.parts[i];
			int[] frame = this.sheets[i].frames[part[FRAME]];
			// Values 1 to 4 are the region cut from the image, 5 and 6 its offset from the anchor.
			// A frame with width or height 0 draws nothing.
			if(frame[3] > 0 && frame[4] > 0) {
				if(part[CLIPPED] != 0)
					g.clipRect(part[CLIP] - this.viewX, part[CLIP + 1] - this.viewY, part[CLIP + 2], part[CLIP + 3]);
				g.drawRegion(this.sheets[i].image, frame[1], frame[2], frame[3], frame[4], Sprite.TRANS_NONE,
					part[X] + frame[5] - this.viewX, part[Y] + frame[6] - this.viewY, Graphics.TOP | Graphics.LEFT);
				// The clip is restored after each drawn part, so one part's box never limits the
				// next.
				g.setClip(clipX, clipY, clipW, clipH);
			}
		}
	}

	public void dispose() {
		// Drops every part; the buffer can be filled again with addPart.
		this.allocate(0);
	}
}
