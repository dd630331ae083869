package unnamed;

// One level, /lvl/<n>.txt (n = world * 4 + level). Its lines:
// the tile image; tileW tileH stageKind challengeType mapRows; the x where each stage ends;
// the walkable band (top and bottom y); the player's start (x, y); the band waves walk in on (y, height);
// each stage's wave size; the traps (type x y stage ...); the blocked cells (col row ...);
// then a line per group of placed enemies (type x y stage ...).
public class LevelData {
	public String imageName;
	public int tileW;
	public int tileH;
	public int stageKind;
	public int stageCount;
	public int mapCols;
	public int mapRows;
	public int trapCount;
	public int enemyTotal;
	public int[] stageEnds;
	public int[] stageBounds;
	public int[] playerStart;
	public int[] spawnRange;
	public int[] waveSizes;
	public int[] tiles;
	public int[][] trapData;
	public int[][][] enemyData;
	public boolean[] collision;
	private int[] blocked;

	public void load(int n) {
		String[] lines = Resources.readLines(new StringBuffer("/lvl/").append(n).append(".txt").toString());
		this.imageName = lines[0];
		int[] values = Resources.numbers(lines[1]);
		this.tileW = values[0];
		this.tileH = values[1];
		this.stageKind = values[2];
		Campaign.challengeType = values[3];
		this.mapRows = values[4];
		this.stageEnds = Resources.numbers(lines[2]);
		this.stageCount = this.stageEnds.length;
		// the view scrolls a screen past the last stage as the level ends
		this.mapCols = (this.stageEnds[this.stageCount - 1] + 320) / this.tileW;
		this.stageBounds = Resources.numbers(lines[3]);
		this.playerStart = Resources.numbers(lines[4]);
		this.spawnRange = Resources.numbers(lines[5]);
		this.waveSizes = Resources.numbers(lines[6]);
		this.trapData = rows(lines[7]);
		this.trapCount = this.trapData.length;
		this.blocked = Resources.numbers(lines[8]);
		// Every line from the tenth on is one group, so a file of nine lines has no placed
		// enemies.
		this.enemyData = new int[lines.length - 9][][];
		this.enemyTotal = 0;
		for(int group = 0; group < this.enemyData.length; group++) {
			this.enemyData[group] = rows(lines[9 + group]);
			this.enemyTotal += this.enemyData[group].length;
		}
		// Loading marks the level reached: n = 6 is world 1, level 2.
		Campaign.levelUnlocked[n / 4][n % 4] = true;
	}

	// type x y stage, four numbers a row
	private static int[][] rows(String line) {
		int[] values = Resources.numbers(line);
		// Numbers that don't fill a row of four are dropped: 10 numbers make 2 rows.
		int[][] rows = new int[values.length / 4][4];
		for(int i = 0; i < rows.length; i++)
			System.arraycopy(values, i * 4, rows[i], 0, 4);
		return rows;
	}

	// Wall (tile 1) above the walkable band, a checked floor (2, 3) from it down, crates (4) on the blocked cells
	public void buildTiles() {
		this.tiles = new int[this.mapCols * this.mapRows];
		// Rows wholly above the band's top are wall: top 100 with tiles 16 high makes rows 0 to 5
		// wall.
		int floor = this.stageBounds[0] / this.tileH;
		for(int row = 0; row < this.mapRows; row++) {
			for(int col = 0; col < this.mapCols; col++)
				this.tiles[row * this.mapCols + col] = row < floor ? 1 : 2 + (row + col) % 2;
		}
		// Pairs of col, row. An odd last number is ignored.
		for(int i = 0; i + 1 < this.blocked.length; i += 2)
			this.tiles[this.blocked[i + 1] * this.mapCols + this.blocked[i]] = 4;
	}

	// The cells actors may not walk into
	public void buildCollision() {
		this.collision = new boolean[this.tiles.length];
		for(int i = 0; i < this.tiles.length; i++)
			this.collision[i] = this.tiles[i] == 4;
	}
}
