/*
 * Each test drives a ScreenBuffer or DrawOrder on its own and checks plain values or, for
 * clipping, pixels read back from an offscreen image. Animating tests first set the static
 * BaseScreen.frameTime, because they expect each animate() call to advance by that much.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// Sheets, parts and their boxes, animation, clipping and the draw order
public class DrawingTest extends Play {
	@Test
	public void aBoxComesMovedByItsAnchorAsANewArray() {
		ScreenBuffer buffer = new ScreenBuffer();
		buffer.addPart(3077, 3072, 1, 160, 0);
		buffer.addPart(3077, 3072, 1, 100, 50);
		// Both parts use the same sheet and frame, so their boxes differ only by position: 160,0
		// gives 60,200 and 100,50 gives 0,250, the same shift of -100, +200, and both are 80 by
		// 16. Writing into the returned array must leave the stored box unchanged.
		int[] first = buffer.getBox(0, 6);
		int[] second = buffer.getBox(1, 6);
		assertArrayEquals(new int[] {60, 200, 80, 16}, first);
		assertArrayEquals(new int[] {0, 250, 80, 16}, second);
		first[0] = 0;
		assertEquals(60, buffer.getBox(0, 6)[0]);
	}

	@Test
	public void theMenuPanelOpensWithinASecond() {
		ScreenBuffer panel = new ScreenBuffer();
		panel.addPart(3077, 3072, 0, 160, 0);
		BaseScreen.frameTime = 200;
		panel.animate();
		assertEquals(0, panel.getFrame(0));
		// Four more 200 ms calls make 1000 ms in all, and by then the frame must have turned to 1.
		for(int ms = 200; ms < 1000; ms += 200)
			panel.animate();
		assertEquals(1, panel.getFrame(0));
	}

	@Test
	public void aSequencePlaysItsFramesForTheirTimesThenEnds() {
		ScreenBuffer buffer = new ScreenBuffer();
		buffer.addPart(2049, 2048, 1, 0, 0);
		buffer.playSequence(0, new int[] {5, 1, 3}, new int[] {1000, 100, 100});
		// At 950 ms the first frame's 1000 ms are not yet spent. At 1050 ms frame 1 shows, and at
		// 1250 ms all 1200 ms are spent, so the slot is cleared while frame 3 stays.
		BaseScreen.frameTime = 950;
		buffer.animate();
		assertEquals(5, buffer.getFrame(0));
		BaseScreen.frameTime = 100;
		buffer.animate();
		assertEquals(1, buffer.getFrame(0));
		buffer.animate();
		buffer.animate();
		assertEquals(3, buffer.getFrame(0));
		assertNull(buffer.sequences[0]);
	}

	@Test
	public void aClipBoxLimitsWhatAPartDraws() {
		Image image = Image.createImage(320, 240);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		ScreenBuffer hud = new ScreenBuffer();
		hud.addPart(3080, 3075, 8, 0, 0);
		// The clip spans x 38 to 82 and y 6 to 16, so on row 10 x 60 must be drawn while x 90 and
		// x 120 stay black.
		hud.setBox(0, new int[] {38, 6, 44, 10});
		hud.paint(g);
		int[] row = new int[320];
		image.getRGB(row, 0, 320, 0, 10, 320, 1);
		assertNotEquals(0xFF000000, row[60]);
		assertEquals(0xFF000000, row[90]);
		assertEquals(0xFF000000, row[120]);
	}

	@Test
	public void drawOrderSortsByTheDrawKey() {
		// The two rows tied at key 150 must come out with id 1 before id 2.
		int[][] rows = {{0, 180, 0}, {1, 150, 0}, {3, 200, 2}, {2, 150, 1}};
		int[][] sorted = new DrawOrder().sort(rows, 4);
		assertArrayEquals(new int[] {150, 150, 180, 200}, new int[] {sorted[0][1], sorted[1][1], sorted[2][1], sorted[3][1]});
		assertEquals(1, sorted[0][0]);
		assertEquals(2, sorted[1][0]);
	}
}
