package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A ScreenBuffer that also draws text: entries, each at a place of its own, a body, and options
// chosen by their text ids. TextMenu and ListMenu lay them out in a box; a plain Widget keeps its places.
public class Widget extends ScreenBuffer {
	// text colour of each style
	private static final int[] COLOURS = {0xFFFFFF, 0xFFE070, 0x70FF70, 0x90C0FF};
	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	protected Vector entries = new Vector();
	// per entry: x, y, w, h
	protected Vector places = new Vector();
	protected String body;
	protected int[] options = new int[0];
	protected int[][] optionPlaces = new int[0][];
	protected int[] bounds = {0, 0, 320, 240};
	// the box drawn behind the text, none while its width is 0
	protected int[] box = new int[4];
	protected int selection;
	// 0: text from the left of its place, 1: centred in it
	protected int alignment = 1;
	protected boolean loop;
	protected boolean active = true;

	// Room for n entries; more may be added
	public void setItemCount(int n) {
		// Only reserves room; no entries are added.
		this.entries.ensureCapacity(n);
		this.places.ensureCapacity(n);
	}

	public void addEntry(int textId, int x, int y) {
		this.addText(Text.get(textId), x, y);
	}

	public void addText(String text, int x, int y) {
		this.entries.addElement(text);
		this.places.addElement(new int[] {x, y, 0, 0});
	}

	/**
	 * Entry i must already exist.
	 */
	public void setEntry(int i, String text, int x, int y, int w, int h) {
		this.entries.setElementAt(text, i);
		this.places.setElementAt(new int[] {x, y, w, h}, i);
	}

	public void setText(String body) {
		this.body = body;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setOptionCount(int n) {
		// Every option is text id 0 until it is set.
		this.options = new int[n];
	}

	public void setOptions(int[] ids) {
		this.options = ids;
		// New options restart the selection at the first.
		this.selection = 0;
	}

	public void setBounds(int x, int y, int w, int h) {
		this.bounds = new int[] {x, y, w, h};
	}

	// Places the entries, body and options; a plain Widget keeps the places it was given
	public void layout() {}

	// The chosen option's text id
	public int getSelected() {
		return this.options[this.selection];
	}

	public void selectNext() {
		this.select(this.selection + 1);
	}

	public void selectPrevious() {
		this.select(this.selection - 1);
	}

	// Past either end the selection wraps while looping, else it stays at the end
	private void select(int i) {
		if(!this.active)
			return;
		int last = this.options.length - 1;
		// With three options, next from 2 gives 0 while looping and stays at 2 otherwise.
		if(i < 0)
			i = this.loop ? last : 0;
		if(i > last)
			i = this.loop ? 0 : last;
		this.selection = i;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	// An inactive widget keeps its selection
	public void setActive(boolean active) {
		this.active = active;
	}

	// The phone's widgets open over time and close on a soft key; these open at once and close through their options
	public void setCancelable(boolean cancelable) {}

	public void setDelay(int ms) {}

	public void setSpeed(int ms) {}

	public void dispose() {
		super.dispose();
		this.entries.removeAllElements();
		this.places.removeAllElements();
		this.options = new int[0];
		this.optionPlaces = new int[0][];
	}

	// Adds the body as entries, in lines no wider than width
	protected void wrapBody(int width) {
		int start = 0;
		while(this.body != null && start < this.body.length()) {
			int end = this.body.length();
			// Cuts back to the last space until the line fits. A single word wider than width
			// stays whole on its line.
			while(this.font.stringWidth(this.body.substring(start, end)) > width) {
				int space = this.body.lastIndexOf(' ', end - 1);
				if(space <= start)
					break;
				end = space;
			}
			this.addText(this.body.substring(start, end), 0, 0);
			// end + 1 skips the space the line broke at. At the body's end it passes the length
			// and ends the loop.
			start = end + 1;
		}
	}

	public void paint(Graphics g) {
		if(!this.isVisible())
			return;
		super.paint(g);
		g.setFont(this.font);
		if(this.box[2] > 0) {
			g.setColor(0x203050);
			g.fillRect(this.box[0], this.box[1], this.box[2], this.box[3]);
			g.setColor(0xFFFFFF);
			// drawRect covers w + 1 by h + 1 px, so the border stays inside the box.
			g.drawRect(this.box[0], this.box[1], this.box[2] - 1, this.box[3] - 1);
		}
		for(int i = 0; i < this.entries.size(); i++)
			this.drawText(g, (String) this.entries.elementAt(i), (int[]) this.places.elementAt(i), false);
		// optionPlaces needs a place for each option, set by layout.
		for(int i = 0; i < this.options.length; i++)
			this.drawText(g, Text.get(this.options[i]), this.optionPlaces[i], i == this.selection);
	}

	private void drawText(Graphics g, String text, int[] place, boolean lit) {
		if(lit) {
			g.setColor(0xC04020);
			g.fillRect(place[0], place[1], place[2], place[3]);
		}
		// The style picks one of the four colours, 0 to 3.
		g.setColor(COLOURS[this.style]);
		// Centred in its place's height. With the height of 0 that addText gives, the text sits
		// half a font height above y.
		int y = place[1] + (place[3] - this.font.getHeight()) / 2;
		if(this.alignment == 0) {
			g.drawString(text, place[0], y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(text, place[0] + place[2] / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
