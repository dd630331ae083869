package unnamed;

// State 10, the world map: the worlds reached, then the levels reached in the one chosen; back goes up a step
public class MapScreen extends MenuScreen {
	// the world whose levels are listed, -1 while the worlds are
	private int world = -1;

	public void initMode() {
		Campaign.levelUnlocked[Campaign.worldIndex][Campaign.levelIndex] = true;
		int[] items = new int[6];
		int count = 0;
		for(int i = 0; i < (this.world < 0 ? 5 : 4); i++) {
			if(this.world < 0 ? Campaign.levelUnlocked[i][0] : Campaign.levelUnlocked[this.world][i])
				items[count++] = (this.world < 0 ? 40 : 47) + i;
		}
		items[count++] = 14;
		int[] reached = new int[count];
		System.arraycopy(items, 0, reached, 0, count);
		this.open(new ListMenu(), null, reached);
	}

	public void choose(int item) {
		if(item == 14 && this.world < 0) {
			this.manager.setState((short) 1);
		} else if(item == 14 || this.world < 0) {
			this.world = item == 14 ? -1 : item - 40;
			this.finish();
		} else {
			Campaign.worldIndex = this.world;
			Campaign.stageIndex = this.world;
			Campaign.levelIndex = item - 47;
			this.manager.setState((short) 9);
		}
	}
}
