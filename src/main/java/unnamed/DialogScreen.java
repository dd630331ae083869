package unnamed;

// State 11, the story page of the world just reached; OK goes on to the map
public class DialogScreen extends MenuScreen {
	public void initMode() {
		this.open(new TextMenu(), Text.get(30 + Campaign.worldIndex), new int[] {18});
	}

	public void onEnter() {
		this.manager.markEnding();
	}

	public void choose(int item) {
		this.manager.setState((short) 10);
	}
}
