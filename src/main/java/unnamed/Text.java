package unnamed;

// A language pack, /txt/<id>.txt: line n is string n
public class Text {
	private String[] lines;

	public Text(int id) {
		this.lines = Resources.readLines(new StringBuffer("/txt/").append(id).append(".txt").toString());
	}

	// Makes language pack id the game's texts
	public static void select(int id) {
		// Screens made before keep the pack they took, while get() reads the new one.
		GameMain.languagePack = new Text(id);
	}

	// String n of the language chosen last
	public static String get(int n) {
		return GameMain.languagePack.lines[n];
	}
}
