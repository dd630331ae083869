package unnamed;

// A still object of its stage that hurts the player standing on it
public class Trap extends Progress {
	protected int damage;

	public void setType(int type) {
		this.damage = 10 + type % 3 * 5;
	}
}
