package unnamed;

// Its options as a vertical list in a box, centred in its bounds
public class ListMenu extends Widget {
	public void layout() {
		int row = this.font.getHeight() + 6;
		int y = this.bounds[1] + (this.bounds[3] - row * this.options.length) / 2;
		this.box = new int[] {this.bounds[0] + this.bounds[2] / 4, y - 6, this.bounds[2] / 2, row * this.options.length + 12};
		this.optionPlaces = new int[this.options.length][];
		for(int i = 0; i < this.options.length; i++)
			this.optionPlaces[i] = new int[] {this.box[0] + 6, y + row * i, this.box[2] - 12, row};
	}
}
