package unnamed;

// State 0: the game's name; fire goes on to the language list
public class TitleScreen extends MenuScreen {
	public void initMode() {
		this.open(new TextMenu(), Text.get(1), new int[] {8});
	}

	public void choose(int item) {
		this.manager.setState((short) 7);
	}
}
