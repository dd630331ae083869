package unnamed;

// The key groups of ScreenManager as the level reads them, and its way to switch screens
public class Keys {
	private static boolean[] held = new boolean[23];
	private static boolean[] letGo = new boolean[23];

	public static boolean isPressed(int group) {
		return ScreenManager.instance.isKeyPressed(group);
	}

	// True from the frame the group is pressed to the frame it is released
	public static boolean isHeld(int group) {
		return held[group];
	}

	// Once a frame, when the frame's key edges are in
	public static void update() {
		for(int group = 0; group < held.length; group++) {
			held[group] = isPressed(group) || held[group] && !letGo[group];
			letGo[group] = ScreenManager.instance.isKeyReleased(group);
		}
	}

	public static void sendEvent(short state) {
		ScreenManager.instance.setState(state);
	}
}
