package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextLabelTest {

	private static final String LONG = "Now playing: a very long title that never fits on one line";

	@BeforeClass
	public static void setUpLcdui() throws Exception {
		Lcdui.init();
	}

	private static int[] draw(TextLabel label, long sinceStart) {
		// Filled black first, so pixels the label leaves unpainted are the same in every draw and
		// compare equal.
		Image image = Image.createImage(label.width, label.height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, label.width, label.height);
		// Moves the scroll start back by sinceStart, so a scroll position is drawn without
		// waiting.
		label.scrollStart = System.currentTimeMillis() - sinceStart;
		label.paint(g);
		int[] rgb = new int[label.width * label.height];
		image.getRGB(rgb, 0, label.width, 0, 0, label.width, label.height);
		return rgb;
	}

	@Test
	public void longTextScrollsWithTimeAndRestarts() {
		TimedViewGroup screen = new TimedViewGroup();
		TextLabel label = new TextLabel(0);
		label.setText(LONG);
		screen.getContent().addChild(label);
		label.setSize(60, 20);

		int[] start = draw(label, 0);
		int[] later = draw(label, 2000);
		// The scroll depends only on the time since scrollStart, so 0 again gives the first
		// picture.
		int[] again = draw(label, 0);

		assertFalse(Arrays.equals(start, later));
		assertTrue(Arrays.equals(start, again));
		// Only a label too long to fit registers with its screen for ticks. The short one below
		// does not.
		assertTrue(screen.containsItem(label));
	}

	@Test
	public void shortTextStaysStillAndDoesNotTick() {
		TimedViewGroup screen = new TimedViewGroup();
		TextLabel label = new TextLabel(0);
		label.setText("Hi");
		screen.getContent().addChild(label);
		label.setSize(60, 20);

		assertTrue(Arrays.equals(draw(label, 0), draw(label, 5000)));
		assertFalse(screen.containsItem(label));
	}

	@Test
	public void blockScrollsLineByLine() {
		TextLabel label = new TextLabel(1);
		label.setText(LONG + " " + LONG);
		int lineHeight = TextRenderer.getInstance().getLineHeight();
		label.setSize(60, lineHeight * 2);

		assertFalse(Arrays.equals(draw(label, 0), draw(label, 1000 + 1500)));
	}

	@Test
	public void blockHeightFollowsItsLinesWithinTheLimits() {
		TextLabel label = new TextLabel(1);
		label.setText(LONG);
		label.padding = 2;
		label.setWidth(60);
		int lineHeight = TextRenderer.getInstance().getLineHeight();
		int lines = TextRenderer.getInstance().wrapLines(LONG, 60).length;
		// More than two lines, so the two-line cap below actually shortens the label.
		assertTrue(lines > 2);
		// The padding of 2 counts top and bottom. With 3 lines of 12 px this gives 3 * 12 + 4 =
		// 40.
		assertEquals(lines * lineHeight + 4, label.getPreferredHeight());

		label.setMaximumSize(-1, 2 * lineHeight);
		label.setText(LONG + ".");
		// Once capped, the preferred height is the cap itself, with no padding added.
		assertEquals(2 * lineHeight, label.getPreferredHeight());
	}
}
