package unnamed;

// State 10, the world map: the worlds reached, then the levels reached in the one chosen; back goes up a step
public class MapScreen extends MenuScreen {
	// the world whose levels are listed, -1 while the worlds are
	private int world = -1;

	public void initMode() {
		Campaign.levelUnlocked[Campaign.worldIndex][Campaign.levelIndex] = true;
		int[] items = new int[6];
		int count = 0;
		for(int i = 0; i < 5; i++) {
			if(this.world < 0 && Campaign.levelUnlocked[i][0]) {
				items[count++] = 40 + i;
			} else if(this.world >= 0 && i < 4 && Campaign.levelUnlocked[this.world][i]) {
				items[count++] = 47 + i;
			}
		}
		items[count++] = 14;
		int[] reached = new int[count];
		System.arraycopy(items, 0, reached, 0, count);
		this.open(new ListMenu(), null, reached);
	}

	public void choose(int item) {
		if(item == 14 && this.world < 0) {
			this.manager.setState((short) 1);
		} else if(item == 14) {
			this.world = -1;
			this.finish();
		} else if(this.world < 0) {
			this.world = item - 40;
			this.finish();
		} else {
			Campaign.worldIndex = this.world;
			Campaign.stageIndex = this.world;
			Campaign.levelIndex = item - 47;
			this.manager.setState((short) 9);
		}
	}
}
