package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelScreenTest {

	@BeforeClass
	public static void setUpLcdui() throws Exception {
		Lcdui.init();
	}

	/**
	 * Chosen commands go from the menu bar to the screen and on to the controller; the Recorder
	 * keeps the last.
	 */
	private static TimedViewGroup screenWithMenu(LayoutPanelTest.Recorder controller) {
		TimedViewGroup screen = new TimedViewGroup();
		screen.controller = controller;
		screen.menuBar.setResultHandler(screen);
		return screen;
	}

	@Test
	public void softKeyOpensItsListAndReturnsTheChosenCommand() {
		LayoutPanelTest.Recorder controller = new LayoutPanelTest.Recorder();
		TimedViewGroup screen = screenWithMenu(controller);
		ChannelScreen menu = screen.menuBar;
		menu.setLeftItems("Menu", new String[] { "Guide", "Share", "Exit" });

		// Opening the list fires no command yet.
		assertTrue(screen.handleKey(AppProperties.softKeyLeft));
		assertTrue(menu.hasPendingKeys());
		assertNull(controller.data);

		// 'D' moves down to "Share"; key 43 then fires the selected item.
		assertTrue(screen.handleKey('D'));
		assertTrue(screen.handleKey(43));

		assertEquals("Share", controller.data);
		assertSame(menu, controller.widget);
		assertFalse(menu.hasPendingKeys());
	}

	/** Paints a menu 176 wide and returns its left 60x20 pixels. */
	private static int[] paintLeftKey(String left, String[] items, String right) {
		ChannelScreen menu = screenWithMenu(new LayoutPanelTest.Recorder()).menuBar;
		menu.setLeftItems(left, items);
		if (right != null) {
			menu.setRightItems(right, null);
		}
		// The width is set by hand because the menu is painted without a layout pass.
		menu.width = 176;
		Image image = Image.createImage(176, 20);
		menu.paint(image.getGraphics());
		int[] rgb = new int[60 * 20];
		// Only the left key's 60x20 area is compared.
		image.getRGB(rgb, 0, 60, 0, 0, 60, 20);
		return rgb;
	}

	@Test
	public void eachKeyPaintsOnlyItsOwnLabel() {
		// keys without a label (right, centre) paint nothing
		int[] plain = paintLeftKey("Menu", null, null);
		// a key opening a list shows the menu title, not its first item
		assertArrayEquals(plain, paintLeftKey("Menu", new String[] { "Guide", "Share", "Exit" }, null));
		// the right key's label box stays on the right
		assertArrayEquals(plain, paintLeftKey("Menu", null, "Continue"));
	}

	@Test
	public void softKeyWithOneCommandFiresAtOnce() {
		LayoutPanelTest.Recorder controller = new LayoutPanelTest.Recorder();
		TimedViewGroup screen = screenWithMenu(controller);
		screen.menuBar.setRightItems("Back", null);

		assertTrue(screen.handleKey(AppProperties.softKeyRight));

		assertEquals("Back", controller.data);
		assertFalse(screen.menuBar.hasPendingKeys());
	}

	@Test
	public void rightKeyOpensTheListItWasGiven() {
		LayoutPanelTest.Recorder controller = new LayoutPanelTest.Recorder();
		TimedViewGroup screen = screenWithMenu(controller);
		screen.menuBar.setRightItems("Options", new String[] { "Mute", "Exit" });

		assertTrue(screen.handleKey(AppProperties.softKeyRight));
		assertTrue(screen.menuBar.hasPendingKeys());
		assertTrue(screen.handleKey('D'));
		assertTrue(screen.handleKey(43));

		assertEquals("Exit", controller.data);
	}

	@Test
	public void clearKeyClosesTheOpenListWithoutACommand() {
		LayoutPanelTest.Recorder controller = new LayoutPanelTest.Recorder();
		TimedViewGroup screen = screenWithMenu(controller);
		screen.menuBar.setLeftItems("Menu", new String[] { "Guide", "Exit" });
		screen.handleKey(AppProperties.softKeyLeft);

		// -8 closes the list and fires nothing.
		assertTrue(screen.handleKey(-8));

		assertFalse(screen.menuBar.hasPendingKeys());
		assertNull(controller.data);
	}

	@Test
	public void listScrollsToKeepTheSelectedRowInView() {
		ChoiceList list = new ChoiceList();
		list.append("a", "a");
		list.append("b", "b");
		list.append("c", "c");
		list.setMaxRows(2);

		// With 2 rows, reaching row 2 scrolls by one; down on the last row stays put; two ups
		// reach row 0 and scroll back.
		list.handleKey('D');
		list.handleKey('D');
		assertEquals(2, list.selectedIndex);
		assertEquals(1, list.firstVisible);

		list.handleKey('D');
		assertEquals(2, list.selectedIndex);
		list.handleKey('U');
		list.handleKey('U');
		assertEquals(0, list.firstVisible);
	}

	@Test
	public void replacingAnItemKeepsTheSelection() {
		ChannelScreen menu = new TimedViewGroup().menuBar;
		menu.setLeftItems("Menu", new String[] { "Guide", "Share", "Exit" });
		ChoiceList list = menu.leftKey.list;
		// Selecting index 2 checks that replacing the text at index 1 leaves the selection alone.
		list.setSelectedIndex(2);

		menu.setItemText("Share", "Send");

		assertEquals(1, list.indexOf("Send"));
		assertEquals(-1, list.indexOf("Share"));
		assertEquals(2, list.selectedIndex);
	}
}
