package unnamed;

// A language pack, /txt/<id>.txt: line n is string n
public class Text {
	private String[] lines;

	public Text(int id) {
		this.lines = Resources.readLines(new StringBuffer("/txt/").append(id).append(".txt").toString());
	}

	// String n of the language chosen last
	public static String get(int n) {
		return GameMain.lastSelection.lines[n];
	}
}
