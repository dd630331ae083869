/*
 * Loads jar resources through static helpers. Images are cached by name in a shared table, so each
 * is read from the jar only once. Text files are returned as lines, and a line can be split into
 * its integers.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// What the game reads from its jar: images, kept once loaded, and plain-text tables
public class Resources {
	private static Hashtable images = new Hashtable();

	public static Image getImage(String name) {
		Image image = (Image) images.get(name);
		if(image == null) {
			try {
				image = Image.createImage(name);
			} catch(java.io.IOException e) {
				// A missing or unreadable image becomes an unchecked exception carrying the
				// resource name.
				throw new RuntimeException(name);
			}
			images.put(name, image);
		}
		return image;
	}

	// The lines of a UTF-8 text resource, decoded by hand: CLDC promises no UTF-8 reader
	public static String[] readLines(String name) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			InputStream in = Resources.class.getResourceAsStream(name);
			int c;
			while((c = in.read()) >= 0) {
				if(c >= 0xE0) {
					// A lead byte of 0xE0 or above takes its low 4 bits plus 6 bits from each of
					// the next two bytes.
					c = (c & 0x0F) << 12 | (in.read() & 0x3F) << 6 | in.read() & 0x3F;
				} else if(c >= 0xC0) {
					c = (c & 0x1F) << 6 | in.read() & 0x3F;
				}
				if(c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if(c != '\r') {
					line.append((char) c);
				}
			}
			in.close();
		} catch(Exception e) {
			throw new RuntimeException(name);
		}
		// Keeps a last line that has no closing newline.
		if(line.length() > 0)
			lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// The whole numbers of a line, in order
	public static int[] numbers(String line) {
		// Each number needs a digit and a separator, so a line of length L holds at most L/2+1
		// numbers.
		int[] values = new int[line.length() / 2 + 1];
		int count = 0;
		int value = 0;
		int sign = 1;
		boolean inNumber = false;
		for(int i = 0; i <= line.length(); i++) {
			// The extra space past the end stores a number that ends the line.
			char c = i < line.length() ? line.charAt(i) : ' ';
			if(c >= '0' && c <= '9') {
				value = value * 10 + c - '0';
				inNumber = true;
			} else if(c == '-') {
				// For example, "-12 7" gives {-12, 7}.
				sign = -1;
			} else if(inNumber) {
				values[count++] = sign * value;
				value = 0;
				sign = 1;
				inNumber = false;
			}
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}
}
