package unnamed;

// Where the player is in the game: the level played, what has been reached, the hints to show
public class Campaign {
	public static int worldIndex;
	public static int levelIndex;
	// the music of the level
	public static int stageIndex;
	// 3: the level has its own track
	public static int challengeType;
	// [world][level]: reached
	public static boolean[][] levelUnlocked = new boolean[5][4];
	public static boolean[][] itemUnlocked = new boolean[12][2];
	// A new game shows the start hint, closed by the final line, at the first level
	public static boolean showStartHint = true;
	/**
	 * Set by the player's hurt() and read by the next level's Player.
	 */
	public static boolean showLowHealth;
	public static boolean showBonus;
	public static boolean showFinal = true;
	// the last level of the last world is won
	public static boolean gameComplete;

	static {
		// At the start only the first level of the first world is reached.
		levelUnlocked[0][0] = true;
	}
}
