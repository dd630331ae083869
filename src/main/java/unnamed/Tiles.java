package unnamed;

// The sheets loaded for the current screen, one set per image and frame table pair
public class Tiles {
	public static Sheet[][] tileSets = new Sheet[32][];
	private static int[] pairs = new int[32];
	private static int count;
	private static int current;

	// Loads the sheet of image imageId cut by table dataId (-1: the whole image is frame 0) once, and makes it current
	public static void select(int imageId, int dataId) {
		int pair = imageId << 16 | dataId & 0xFFFF;
		for(current = 0; current < count && pairs[current] != pair; current++);
		if(current == count) {
			pairs[count] = pair;
			tileSets[count++] = new Sheet[] {
				new Sheet(Resources.getImage(new StringBuffer("/img/").append(imageId).append(".png").toString()), dataId)
			};
		}
	}

	public static int currentTileSet() {
		return current;
	}

	public static void release() {
		count = 0;
		tileSets = new Sheet[32][];
	}
}
