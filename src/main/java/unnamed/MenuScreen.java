package unnamed;

// Base of the small screens (title, main menu, map, story page): a picture, one menu, a choice on fire
public class MenuScreen extends BaseScreen {
	protected void open(Widget widget, String body, int[] items) {
		// The picture is shown before the menu, so at equal depth the menu draws over it.
		this.buffer = new ScreenBuffer();
		this.buffer.bindTile(1024);
		this.show(this.buffer);
		this.menu = widget;
		this.menu.setText(body);
		this.menu.setOptions(items);
		this.menu.layout();
		this.show(this.menu);
	}

	// What the option with text id item does
	public void choose(int item) {}

	public void update() {
		super.update();
		if(this.manager.isKeyPressed(15) || this.manager.isKeyPressed(14)) {
			this.menu.selectPrevious();
		}
		if(this.manager.isKeyPressed(16) || this.manager.isKeyPressed(17)) {
			this.menu.selectNext();
		}
		if(this.manager.isKeyPressed(18)) {
			// The choice reads the selection after this frame's moves.
			this.choose(this.menu.getSelected());
		}
	}
}
