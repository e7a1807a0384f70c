package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutPanelTest {

	@BeforeClass
	public static void setUpLcdui() throws Exception {
		Lcdui.init();
	}

	/** Records what reaches the screen's controller. */
	static final class Recorder extends BaseController {
		Widget widget;
		Object data;

		Recorder() {
			super(null);
		}

		public void render() {
		}

		public void onResult(Widget w, Object d) {
			widget = w;
			data = d;
		}
	}

	/**
	 * A plain widget with no behaviour of its own. It cannot take the focus.
	 */
	private static Widget leaf() {
		return new Widget() {
		};
	}

	@Test
	public void verticalPanelStacksChildrenAndSharesTheRest() {
		LayoutPanel panel = new LayoutPanel();
		Widget fixed = leaf();
		Widget a = leaf();
		Widget b = leaf();
		// A width of -1 leaves the width free, so only the height of 20 is fixed.
		fixed.setPreferredSize(-1, 20);
		panel.addChild(fixed);
		panel.addChild(a);
		panel.addChild(b);
		// The 90 - 20 = 70 pixels left over are shared by a and b, 35 each, and b starts at 20 +
		// 35 = 55.
		panel.setSize(100, 90);

		panel.layoutChildren();

		assertEquals(20, fixed.height);
		assertEquals(35, a.height);
		assertEquals(35, b.height);
		assertEquals(100, b.width);
		assertEquals(0, fixed.relY);
		assertEquals(20, a.relY);
		assertEquals(55, b.relY);
	}

	@Test
	public void horizontalPanelPlacesChildrenSideBySide() {
		LayoutPanel row = new LayoutPanel();
		// Mode 2 lays the children out side by side.
		row.setLayoutMode(2);
		Widget icon = leaf();
		Widget text = leaf();
		// The icon keeps 16 pixels, the text gets 100 - 16 = 84, and both take the row's height of
		// 12.
		icon.setPreferredSize(16, -1);
		row.addChild(icon);
		row.addChild(text);
		row.setSize(100, 12);

		row.layoutChildren();

		assertEquals(16, icon.width);
		assertEquals(84, text.width);
		assertEquals(16, text.relX);
		assertEquals(12, text.height);
	}

	@Test
	public void imageSizesFollowTheImage() {
		LayoutPanel panel = new LayoutPanel();
		// With no preferred size set, the image's 30 x 10 becomes the widget's size.
		AlignedImage image = new AlignedImage(new MutableImage(30, 10));
		panel.addChild(image);
		panel.addChild(leaf());
		panel.setSize(100, 90);

		panel.layoutChildren();

		assertEquals(30, image.getPreferredWidth());
		assertEquals(10, image.height);
	}

	@Test
	public void imageDrawsOnlyInsideTheRegionBeingRepainted() {
		MutableImage dark = new MutableImage(40, 20);
		dark.getGraphics().fillRect(0, 0, 40, 20);
		AlignedImage image = new AlignedImage(dark);
		image.setSize(40, 20);
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(40, 20);
		javax.microedition.lcdui.Graphics g = screen.getGraphics();
		g.setClip(0, 10, 40, 10); // a repaint of the rows below: the label drawn over the top half is not painted again

		image.paint(g);

		int[] pixel = new int[1];
		// Row 2 is outside the clip, so the new image stays white there.
		screen.getRGB(pixel, 0, 1, 5, 2, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
		// Row 15 is inside the clip, where the image filled with the default black is drawn.
		screen.getRGB(pixel, 0, 1, 5, 15, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void downKeyMovesFocusAndFireReachesTheScreensKeyHandler() {
		TimedViewGroup screen = new TimedViewGroup();
		Recorder controller = new Recorder();
		screen.controller = controller;
		LayoutPanel list = new LayoutPanel();
		Button one = new Button((LazyImage) null, "One", (Object) "one");
		Button two = new Button((LazyImage) null, "Two", (Object) "two");
		one.setPreferredSize(100, 20);
		two.setPreferredSize(100, 20);
		one.setResultHandler(screen);
		two.setResultHandler(screen);
		list.addChild(one);
		list.addChild(two);
		screen.getContent().addChild(list);
		// Resizing lays the screen out, and after that the first button holds the focus.
		screen.resize(100, 100, 0);
		assertTrue(one.isSelected());

		assertTrue(screen.handleKey('D'));
		assertTrue(two.isSelected());
		assertFalse(one.isSelected());

		// Key 43 makes the focused button pass its widget and data through its result handler to
		// the screen's controller.
		assertTrue(screen.handleKey(43));
		assertSame(two, controller.widget);
		assertEquals("two", controller.data);
	}

	@Test
	public void upKeyOnTheFirstChildIsNotConsumed() {
		LayoutPanel list = new LayoutPanel();
		Button one = new Button((LazyImage) null, "One", (Object) "one");
		one.setPreferredSize(100, 20);
		list.addChild(one);
		list.setSize(100, 40);
		list.layoutChildren();

		// Up on the first child returns false and leaves the focus where it was.
		assertFalse(list.handleKey('U'));
		assertTrue(one.isSelected());
	}

	@Test
	public void groupPanelFocusesItsMainButtonOnlyWhileTheRowIsFocused() {
		Button icon = new Button((LazyImage) null, "i", (Object) null);
		Button main = new Button((LazyImage) null, "Song", (Object) "song");
		GroupPanel row = new GroupPanel(new Widget[] { icon, main });
		// The row remembers main as its focused cell but selects nothing until the row itself gets
		// the focus.
		row.focusMainCell();
		assertSame(main, row.getFocusedChild());
		assertFalse(main.isSelected());
		assertFalse(icon.isSelected());

		LayoutPanel list = new LayoutPanel();
		list.addChild(row);

		assertSame(row, list.getFocusedChild());
		assertTrue(main.isSelected());
		assertFalse(icon.isSelected());
	}

	@Test
	public void labelValueRowIsNotFocusable() {
		LayoutPanel list = new LayoutPanel();
		// The false argument makes the row unfocusable, so the list has nothing to focus.
		list.addChild(new GroupPanel(new Widget[] { leaf(), leaf() }, false));

		assertEquals(null, list.getFocusedChild());
	}

	@Test
	public void aSlotsNewContentTakesTheFocus() {
		LayoutPanel slot = new LayoutPanel();
		Button one = new Button((LazyImage) null, "One", (Object) "one");
		Button two = new Button((LazyImage) null, "Two", (Object) "two");
		slot.setChildren(one);

		// setChildren replaces the earlier content, and the new child takes the focus.
		slot.setChildren(two);

		assertSame(two, slot.getFocusedChild());
		assertTrue(two.isSelected());
	}

	@Test
	public void removingTheOnlyFocusableChildLeavesNoFocus() {
		LayoutPanel list = new LayoutPanel();
		Button one = new Button((LazyImage) null, "One", (Object) "one");
		list.addChild(one);
		list.addChild(leaf());

		// The remaining leaf cannot take the focus, so the list ends with none and the removed
		// button is deselected.
		list.removeChild(one);

		assertEquals(null, list.getFocusedChild());
		assertFalse(one.isSelected());
	}

	@Test
	public void centredArtIsCentredInItsRowWhereverTheRowIs() {
		LayoutPanel row = new LayoutPanel();
		row.setLayoutMode(2);
		Widget gap = leaf();
		Widget art = leaf();
		gap.setPreferredSize(8, 1);
		art.setPreferredSize(20, 20);
		// With this alignment value the art is centred in the whole row, not in the space left
		// after the gap.
		art.setLayoutAlign(36);
		row.addChild(gap);
		row.addChild(art);
		// The row's own position does not change the relative offsets: (100 - 20) / 2 = 40 and (60
		// - 20) / 2 = 20.
		row.setLocation(0, 30);
		row.setSize(100, 60);

		row.layoutChildren();

		assertEquals(40, art.relX);
		assertEquals(20, art.relY);
	}
}
