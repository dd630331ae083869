package unnamed;

// State 1, the main menu: play goes to the world map, exit ends the game
public class SettingsScreen extends MenuScreen {
	public void initMode() {
		this.open(new ListMenu(), null, new int[] {12, 13});
	}

	public void choose(int item) {
		if(item == 12) {
			this.manager.setState((short) 10);
		} else {
			GameMain.instance.exit();
		}
	}
}
