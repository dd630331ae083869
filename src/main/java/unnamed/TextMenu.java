package unnamed;

// A box centred in its bounds: its entries and body in lines, then its options in a row
public class TextMenu extends Widget {
	public void layout() {
		int width = this.bounds[2] * 3 / 4;
		int line = this.font.getHeight();
		this.wrapBody(width - 12);
		int height = this.entries.size() * line + line + 24;
		this.box = new int[] {this.bounds[0] + (this.bounds[2] - width) / 2, this.bounds[1] + (this.bounds[3] - height) / 2, width, height};
		int y = this.box[1] + 6;
		for(int i = 0; i < this.entries.size(); i++, y += line)
			this.places.setElementAt(new int[] {this.box[0] + 6, y, width - 12, line}, i);
		this.optionPlaces = new int[this.options.length][];
		for(int i = 0; i < this.options.length; i++)
			this.optionPlaces[i] = new int[] {this.box[0] + width * i / this.options.length + 6, y + 6, width / this.options.length - 12, line + 2};
	}
}
