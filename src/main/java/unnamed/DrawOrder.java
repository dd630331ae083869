package unnamed;

// Orders the level's draw rows by their draw key (column 1), back to front
public class DrawOrder {
	public int[][] sort(int[][] rows, int n) {
		for(int i = 1; i < n; i++) {
			int[] row = rows[i];
			int j = i;
			for(; j > 0 && rows[j - 1][1] > row[1]; j--)
				rows[j] = rows[j - 1];
			rows[j] = row;
		}
		return rows;
	}
}
