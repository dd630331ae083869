package unnamed;

// An actor of the level, drawn through the camera, and the world the actors share: the stage played,
// where each stage ends, the walkable band, the traps, the enemies and the player.
// An actor's part 0 is anchored at its left foot: x its left edge, y its draw key.
public class Progress extends ScreenBuffer {
	public static int stage;
	// ms of the current frame
	public static int frameDelta;
	public static boolean halted;
	protected static Trap[] traps = new Trap[0];
	protected static Enemy[] enemies = new Enemy[0];
	protected static Player player;
	protected static int[] playerStart;
	protected static int[] stageEnds;
	protected static int[] limits;
	public int activeIndex;
	// the actor's stage
	protected int layer;
	protected int health;
	protected int maxHealth;

	public static void register(Trap[] all) {
		traps = all;
	}

	public static void register(Enemy[] all) {
		enemies = all;
	}

	public static void setPlayerStart(int[] start) {
		playerStart = start;
	}

	// A new level: its stage ends, and its first stage
	public static void setStageEnds(int[] ends) {
		stageEnds = ends;
		// Every new level starts at stage 0.
		stage = 0;
	}

	public static void setStageLimits(int[] band) {
		limits = band;
	}

	public int getLayer() {
		return this.layer;
	}

	public void setStage(int stage) {
		this.layer = stage;
	}

	// The map point shown at the view's top left
	public void setViewOffset(int x, int y) {
		this.viewX = x;
		this.viewY = y;
	}

	public int getX(int i) {
		return this.parts[i][X];
	}

	public int getWidth(int i) {
		return this.sheets[i].getWidth(this.getFrame(i));
	}

	public int getDrawKey(int i) {
		return this.parts[i][Y];
	}

	public void init() {
		this.health = this.maxHealth;
	}

	// The actor's behaviour for one frame, unless the level is halted, then its animation
	public void animate() {
		// A halted level stops the behaviour, but the animation goes on.
		if(!halted)
			this.act();
		super.animate();
	}

	protected void act() {}

	// Sets part 0's frame unless it shows it already, so that its chain goes on
	protected void pose(int frame) {
		if(this.getFrame(0) != frame)
			this.setFrame(0, frame);
	}

	// Moves part 0 by dx, dy, kept inside its stage and the walkable band and out of blocked cells
	protected void move(int dx, int dy) {
		int width = this.getWidth(0);
		// Stage n runs from the end of stage n - 1 (0 for the first) to its own end less the
		// actor's width. With ends 320, 640 and width 20, stage 1 keeps x in 320 to 620.
		int left = this.layer == 0 ? 0 : stageEnds[this.layer - 1];
		int x = Math.max(left, Math.min(stageEnds[this.layer] - width, this.getX(0) + dx));
		int y = Math.max(limits[0], Math.min(limits[1], this.getDrawKey(0) + dy));
		LevelData level = GameMain.level;
		// The cell under the middle of the foot is checked. A blocked cell cancels the whole move,
		// not just the part that enters it.
		if(!level.collision[y / level.tileH * level.mapCols + (x + width / 2) / level.tileW])
			this.setPosition(0, x, y);
	}

	// Walks part 0 towards x, y at speed px a second, sliding along what blocks it; true once there
	protected boolean approach(int x, int y, int speed) {
		int dx = x - this.getX(0);
		int dy = y - this.getDrawKey(0);
		// At least 1 px, so a short frame still moves. 50 px a second at 50 ms is 2 px.
		int step = Math.max(1, speed * frameDelta / 1000);
		// Across and along move separately, so one can go on while the other is blocked.
		this.move(Math.max(-step, Math.min(step, dx)), 0);
		this.move(0, Math.max(-step, Math.min(step, dy)));
		// dx and dy are from before the moves: true when the goal was within one step at the
		// start.
		return Math.abs(dx) <= step && Math.abs(dy) <= step;
	}

	// Whether another actor's part 0 is within reach of this one's, on the same line of the band
	protected boolean near(Progress other, int reach) {
		// Parts within 12 px in depth count as the same line.
		return Math.abs(other.getX(0) - this.getX(0)) < reach && Math.abs(other.getDrawKey(0) - this.getDrawKey(0)) < 12;
	}
}
