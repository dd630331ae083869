package unnamed;

import javax.microedition.lcdui.Image;

// A sprite sheet: an image and its frame table, /dat/<dataId>.txt. One line a frame:
// n x y w h dx dy time next [bx by bw bh]...
// frame n is the rectangle x, y, w, h of the image, drawn at the part's anchor moved by dx, dy;
// after time ms it runs into frame next (time 0: it stays); then its boxes, relative to the anchor.
public class Sheet {
	public Image image;
	// frames[n] is frame n's line as read, n included; a frame the table leaves out is null
	public int[][] frames;

	public Sheet(Image image, int dataId) {
		this.image = image;
		if(dataId < 0) {
			this.frames = new int[][] {{0, 0, 0, image.getWidth(), image.getHeight(), 0, 0, 0, 0}};
			return;
		}
		String[] lines = Resources.readLines(new StringBuffer("/dat/").append(dataId).append(".txt").toString());
		int[][] rows = new int[lines.length][];
		int count = 0;
		for(int i = 0; i < lines.length; i++) {
			rows[i] = Resources.numbers(lines[i]);
			count = Math.max(count, rows[i][0] + 1);
		}
		this.frames = new int[count][];
		for(int i = 0; i < rows.length; i++)
			this.frames[rows[i][0]] = rows[i];
	}

	public int getWidth(int frame) {
		return this.frames[frame][3];
	}

	public int getHeight(int frame) {
		return this.frames[frame][4];
	}
}
