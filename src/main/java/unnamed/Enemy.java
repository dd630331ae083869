package unnamed;

// A foe, placed by the level data or walking in with a wave: goes for the player, hits it, and loses
// health to its attacks. Frames: 0 waiting (not shown), 1 fighting, 9 and 10 walking right and left, 33 down.
public class Enemy extends Progress {
	private int type;
	// ms until it can hit again
	private int hitTime;

	public Enemy() {
		this.allocate(1);
		this.addPart(2053, 2052, 0, 0, 0);
	}

	// Member member of placed group group, alive
	public void configure(int group, int member) {
		int[] data = GameMain.level.enemyData[group][member];
		this.type = data[0];
		this.setStage(data[3]);
		this.setPosition(0, data[1], data[2]);
		this.init();
		this.setFrame(0, 1);
	}

	// Alive again, at full health
	public void init() {
		// Types 0, 1, 2 get 40, 60, 80 health, and their hits cost 8, 12, 16.
		this.maxHealth = 40 + 20 * this.type;
		super.init();
	}

	public boolean isAlive() {
		// Frames 0 (waiting) and 33 (down) neither act nor take the player's attacks.
		return this.getFrame(0) != 0 && this.getFrame(0) != 33;
	}

	protected void act() {
		if(!this.isAlive())
			return;
		this.hitTime -= frameDelta;
		int x = this.getX(0);
		// Aims at 28 px beside the player, on the side the enemy is on.
		int side = player.getX(0) < x ? 28 : -28;
		if(this.approach(player.getX(0) + side, player.getDrawKey(0), 50)) {
			this.pose(1);
			if(this.hitTime <= 0) {
				// At most one hit each 1200 ms while it stays in reach.
				this.hitTime = 1200;
				player.hurt(8 + 4 * this.type);
			}
		} else {
			// x was read before approach moved it, so the pose follows this frame's step. No
			// change counts as right.
			this.pose(this.getX(0) >= x ? 9 : 10);
		}
	}

	public void hurt(int damage) {
		this.health -= damage;
		if(this.health <= 0)
			this.setFrame(0, 33);
	}
}
