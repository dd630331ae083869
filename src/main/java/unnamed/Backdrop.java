package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

// The level's scrolling tile map, drawn inside the view
public class Backdrop {
	private TiledLayer layer;
	private int width;
	private int height;

	public static Backdrop create(int width, int height) {
		Backdrop backdrop = new Backdrop();
		backdrop.width = width;
		backdrop.height = height;
		return backdrop;
	}

	public void setMap(int cols, int rows, Image image, int tileW, int tileH) {
		this.layer = new TiledLayer(cols, rows, image, tileW, tileH);
	}

	public void setTile(int col, int row, int tile) {
		this.layer.setCell(col, row, tile);
	}

	// x, y: the map point shown at the view's top left
	public void setScroll(int x, int y) {
		this.layer.setPosition(-x, -y);
	}

	public void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(0, 0, this.width, this.height);
		this.layer.paint(g);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
