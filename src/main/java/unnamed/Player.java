package unnamed;

// The hero, moved by the level from the keys. Attacks cost stamina, which refills. The traps of its
// stage hurt it as it stands on them, enemies as they hit it, unless it guards or is in the air.
// Frames: 1 standing, 2 walking, 3 attacking, 4 guarding, 5 intro, 6 jumping; part 1 is its shadow (frame 9).
public class Player extends Progress {
	// px a second
	private static final int SPEED = 120;
	private static final int ATTACK_COST = 500;
	// stamina counts the ms it takes to refill
	private int stamina;
	private int maxStamina = 2000;
	private boolean controllable;
	// ms left of an attack, a guard or a jump
	private int actionTime;
	// ms left of the player's safety after a hit
	private int hurtTime;

	public Player() {
		player = this;
		this.allocate(2);
		this.addPart(2049, 2048, 1, playerStart[0], playerStart[1]);
		this.addPart(2049, 2048, 9, playerStart[0], playerStart[1]);
		this.maxHealth = 100;
		this.init();
		// Stamina starts full.
		this.stamina = this.maxStamina;
		// the low-health hint, set in the level before, shows at this level's start
		if(Campaign.showLowHealth)
			Campaign.showFinal = true;
	}

	private boolean isFree() {
		return this.controllable && this.actionTime <= 0;
	}

	private void walk(int dx, int dy) {
		if(this.isFree()) {
			// Depth speed is half the speed across. At 50 ms frames a step is 6 px across and 3 px
			// in depth. Integer division drops the rest, so at 5 ms frames a depth step is 0.
			this.move(dx * SPEED * frameDelta / 1000, dy * SPEED / 2 * frameDelta / 1000);
			this.pose(2);
		}
	}

	public void moveLeft() {
		this.walk(-1, 0);
	}

	public void moveRight() {
		this.walk(1, 0);
	}

	public void climbUp() {
		this.walk(0, -1);
	}

	public void climbDown() {
		this.walk(0, 1);
	}

	// Ends a walk: the next move starts from standing
	public void stopMove() {
		if(this.isFree())
			this.pose(1);
	}

	public void idle() {
		this.stopMove();
	}

	/**
	 * Only a free player starts an action, so an action is never cut short or stacked.
	 */
	private void begin(int frame, int ms) {
		if(this.isFree()) {
			this.setFrame(0, frame);
			this.actionTime = ms;
		}
	}

	// Hurts the enemies of the stage within reach
	public void attack() {
		// 500 of the 2000 stamina refilled at 1 a ms: four attacks at once, then one each half
		// second.
		if(this.isFree() && this.stamina >= ATTACK_COST) {
			this.stamina -= ATTACK_COST;
			this.begin(3, 300);
			// Only live enemies of the player's stage within 48 px across and 12 px in depth take
			// the 25.
			for(int i = 0; i < enemies.length; i++) {
				if(enemies[i].getLayer() == this.layer && enemies[i].isAlive() && this.near(enemies[i], 48))
					enemies[i].hurt(25);
			}
		}
	}

	public void jump() {
		this.begin(6, 600);
	}

	public void crouch() {
		this.begin(4, 500);
	}

	protected void act() {
		this.stamina = Math.min(this.maxStamina, this.stamina + frameDelta);
		this.hurtTime -= frameDelta;
		// The action returns to standing as its time runs out.
		if(this.actionTime > 0 && (this.actionTime -= frameDelta) <= 0)
			this.setFrame(0, 1);
		// into its stage, as a new one begins
		this.move(0, 0);
		// The shadow, part 1, follows part 0 each frame.
		this.setPosition(1, this.getX(0), this.getDrawKey(0));
		for(int i = 0; i < traps.length; i++) {
			// A trap reaches as far as its frame is wide. The 600 ms safety limits a trap to one
			// hit per 600 ms.
			if(traps[i].getLayer() == this.layer && traps[i].near(this, traps[i].getWidth(0)))
				this.hurt(traps[i].damage);
		}
	}

	public void hurt(int damage) {
		int frame = this.getFrame(0);
		// No damage during the safety, while guarding (4) or jumping (6), or once dead.
		if(this.hurtTime > 0 || frame == 4 || frame == 6 || this.health <= 0)
			return;
		this.hurtTime = 600;
		this.health = Math.max(0, this.health - damage);
		// Under a quarter: below 25 of 100.
		if(this.health < this.maxHealth / 4)
			Campaign.showLowHealth = true;
	}

	public int getHealth() {
		return this.health;
	}

	public int getMaxHealth() {
		return this.maxHealth;
	}

	public int getStamina() {
		return this.stamina;
	}

	public int getMaxStamina() {
		return this.maxStamina;
	}

	public boolean isDead() {
		return this.health <= 0;
	}

	public void finishIntro() {
		this.controllable = true;
		this.setFrame(0, 1);
	}

	// The world is won: everything stops, the hero takes its intro pose
	public void finishLevel() {
		halted = true;
		this.controllable = false;
		this.setFrame(0, 5);
	}

	public void setControllable(boolean controllable) {
		this.controllable = controllable;
	}
}
