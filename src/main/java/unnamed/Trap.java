package unnamed;

// A still object of its stage that hurts the player standing on it
public class Trap extends Progress {
	private int damage;

	public void setType(int type) {
		this.damage = 10 + type % 3 * 5;
	}

	protected void act() {
		if(this.near(player, this.getWidth(0)))
			player.hurt(this.damage);
	}
}
