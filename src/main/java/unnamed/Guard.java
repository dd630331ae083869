package unnamed;

// One of the four companions: keeps near the player, a little behind it, through the stages.
// Frames: 0 standing, 1 walking.
public class Guard extends Progress {
	private int index;

	public Guard() {
		this.allocate(1);
		this.addPart(2051, 2050, 0, playerStart[0], playerStart[1]);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	protected void act() {
		// Guard n stands 20 * (n + 1) px behind the player, alternately 12 px above and below it:
		// index 0 at -20, -12, index 1 at -40, +12.
		boolean there = this.approach(player.getX(0) - 20 * (this.index + 1), player.getDrawKey(0) + this.index % 2 * 24 - 12, 110);
		this.pose(there ? 0 : 1);
	}
}
