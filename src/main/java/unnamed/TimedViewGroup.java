/*
 * Builds a screen from an optional header, an inner panel holding padded content, an optional
 * background image and busy bar, and, when given, a menu bar added last. While visible, keys try
 * the menu bar, the focused child, the content and then the superclass; while hidden they go to
 * the controller. Pointer events go only to the menu bar while it has pending keys. Widgets passed
 * to addItem are repainted on a timer: run is posted to UiScheduler and reposts itself every
 * interval ms only while items exist, the screen has a parent and it is not paused.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimedViewGroup extends LayoutPanel implements KeyHandler, Runnable
{
	/**
	 * Starts as a fresh ChannelScreen that is not a child; only a root given to the constructor or
	 * setMenuBar puts one in the tree.
	 */
	public ChannelScreen menuBar = new ChannelScreen();
	public ChannelScreen defaultMenuBar = menuBar;
	public LayoutPanel content;
	public Widget header;
	/**
	 * Copied into interval when an instance is built, so setDefaultInterval affects only screens
	 * created afterwards.
	 */
	private static int defaultInterval = 120;
	protected String title;
	private int interval = defaultInterval;
	/**
	 * Each widget maps to itself; the table serves as a set of items to repaint.
	 */
	private final Hashtable tickingItems = new Hashtable();
	private long lastRunTime;
	public boolean paused;

	private final LayoutPanel innerPanel = new LayoutPanel();
	private ActionCallback resizeListener;
	private LazyImage model;
	public BaseController controller;
	/**
	 * Read when a busy bar is created, so configureBusyBar must come first; bars already built
	 * keep their settings.
	 */
	private static int busyBarBg;
	private static int busyBarLed;
	private static int busyBarHeight;
	private AnimatedBackground layer;

	public TimedViewGroup() {
		this(null, null, null, 0);
	}

	private TimedViewGroup(LazyImage line, LazyImage icon, ChannelScreen root, int horGap) {
		// The default constructor ends here with an AlignedImage(null) header, no model, the
		// field-initialized menu bar, zero gaps, no controller, no busy bar and no size.
		this(new AlignedImage(null), null, null, 0, 0);
	}

	public TimedViewGroup(Widget header, LazyImage model, ChannelScreen root, int horGap, int vertGap) {
		if (header != null) {
			addChild(header);
			this.header = header;
		}

		setModel(model);
		addChild(innerPanel);
		content = new PaddedBounds(horGap, vertGap);
		content.setLayoutAlign(9);
		innerPanel.addChild(content);

		// A given root becomes the default too, so resetMenuBar returns to it.
		if (root != null) {
			defaultMenuBar = root;
			menuBar = root;
			addChild(menuBar);
		}
	}

	public TimedViewGroup(BaseController parent, InputManager ctrl, LazyImage line, LazyImage icon, ChannelScreen right) {
		this(parent, ctrl, line, icon, right, 0);
	}

	public TimedViewGroup(BaseController parent, InputManager ctrl, LazyImage line, LazyImage icon, ChannelScreen right, int pad) {
		this(parent, ctrl, new AlignedImage(line), icon, right, pad, pad);
	}

	public TimedViewGroup(BaseController parent, InputManager ctrl, LazyImage line, LazyImage icon, ChannelScreen right, int horGap, int vertGap) {
		this(parent, ctrl, new AlignedImage(line), icon, right, horGap, vertGap);
	}

	public TimedViewGroup(BaseController parent, InputManager ctrl, Widget line, LazyImage icon, ChannelScreen right) {
		this(parent, ctrl, line, icon, right, 0);
	}

	public TimedViewGroup(BaseController parent, InputManager ctrl, Widget line, LazyImage icon, ChannelScreen right, int pad) {
		this(parent, ctrl, line, icon, right, pad, pad);
	}

	private TimedViewGroup(BaseController parent, InputManager ctrl, Widget line, LazyImage icon, ChannelScreen right, int horGap, int vertGap) {
		this(line, icon, right, horGap, vertGap);
		controller = parent;
		createBusyBar();
		// Sizes the screen to the InputManager's display at once, which also lays out the
		// children.
		int x = ctrl.getWidth();
		int y = ctrl.getHeight();
		resize(x, y, 0);
	}

	public final void setResizeListener(ActionCallback action) {
		resizeListener = action;
	}

	public final void attachModel(boolean enable) {
		// With a null model both branches are skipped, so setModel(null) leaves the previous
		// background in place.
		if (model != null) {
			if (enable) {
				innerPanel.setBackgroundImage(model);
			} else {
				innerPanel.setBackgroundImage((LazyImage)null);
				innerPanel.setLayoutMode(0);
			}
		}
	}

	public final void setModel(LazyImage line) {
		model = line;
		attachModel(true);
	}

	private void createBusyBar() {
		layer = new AnimatedBackground(busyBarBg, busyBarLed);
		layer.deactivate();
		layer.setHeight(busyBarHeight);
		layer.setLayoutAlign(17);
	}

	public void onResult(Widget caller, Object data) {
		if (controller != null) {
			controller.onResult(caller, data);
		}
	}

	public static void configureBusyBar(int bgColor, int ledColor, int barHeight) {
		busyBarBg = bgColor;
		busyBarLed = ledColor;
		busyBarHeight = barHeight;
	}

	public void showBusyBar() {
		// The bar joins content's parent, which is innerPanel as built by the constructor, and is
		// created here for screens made by the default constructor.
		if (layer == null) createBusyBar();
		((LayoutPanel) content.parent).addChild(layer);
	}

	public void hideBusyBar() {
		if (layer != null) {
			((LayoutPanel) content.parent).removeChild(layer);
		}
	}

	public final boolean isBusyBarShown() {
		return layer != null && ((LayoutPanel) content.parent).containsChild(layer);
	}

	public final void layoutChildren() {
		super.layoutChildren();
		if (layer != null) {
			layer.setWidth(width);
		}
	}

	public void handleData(Object line) {
	}

	public void resize(int x, int y, int w) {
		width = x;
		height = y;
		invalidate();
		layoutChildren();
		// Only a third argument of 1 notifies the listener; resizeTo and refreshSize pass 0.
		if (w == 1 && resizeListener != null) {
			resizeListener.execute();
		}
	}

	public final void resizeTo(int x, int y) {
		resize(x, y, 0);
	}

	public final void refreshSize() {
		resize(width, height, 0);
	}

	public final LayoutPanel getContent() {
		return content;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String icon) {
		title = icon;
	}

	public final int getHeaderHeight() {
		return header != null ? header.getPreferredHeight() : 0;
	}

	public final void resetMenuBar() {
		setMenuBar(defaultMenuBar);
	}

	public static void setDefaultInterval(int line) {
		defaultInterval = line;
	}

	/** Sets how often (ms) this screen's ticking items are repainted; -1 keeps the default interval. */
	public final void setTickInterval(int line) {
		if (line != -1) {
			interval = line;
		}
	}

	public final void addItem(Widget node) {
		// Each add posts another run; the time check in run drops posts that arrive before
		// interval has passed.
		tickingItems.put(node, node);
		scheduleNext();
	}

	public final void removeItem(Widget node) {
		tickingItems.remove(node);
	}

	public final boolean containsItem(Widget node) {
		return tickingItems.containsKey(node);
	}

	public final Widget getFocusedChild() {
		if (focusedChild != null && this != focusedChild.getManager()) {
			focusedChild = null;
		}
		return focusedChild;
	}

	public final void setFocusedChild(Widget node) {
		if (node == null || this == node.getManager()) {
			focusedChild = node;
		}
	}

	public boolean handleKey(int line) {
		if (isVisible()) {
			if (menuBar != null) {
				if (menuBar.handleKey(line)) {
					return true;
				}
			}
			if (getFocusedChild() != null) {
				if (getFocusedChild().handleKey(line)) {
					return true;
				}
			}
			if (content != null) {
				if (content.handleKey(line)) {
					return true;
				}
			}
			return super.handleKey(line);
		} else if (controller != null) {
			return controller.onKey(line);
		}
		return false;
	}

	private void scheduleNext() {
		UiScheduler.postDelayed(this, interval);
	}

	public void run() {
		// Returning here without reposting ends the tick chain until addItem or onShow posts
		// again.
		if (tickingItems.isEmpty() || parent == null || paused) {
			return;
		}
		long timer;
		// With interval 120 and the last tick at 1000, a run at 1050 returns while one at 1130
		// ticks and posts the next.
		if ((timer = System.currentTimeMillis()) < lastRunTime + interval) {
			return;
		}
		lastRunTime = timer;
		UiScheduler.postDelayed(this, interval);
		TimedViewGroup ptr = this;
		int i;
		if ((i = ptr.tickingItems.size()) != 0) {
			Enumeration items = ptr.tickingItems.keys();
			int idx = 0;
			while (idx < i) {
				Widget child = (Widget)items.nextElement();
				Widget n = child;
				Widget m = child.parent;
				// only items that are attached and not blocked by focus get repainted
				if (!n.isFocusable() || n.selected) {
					if (m != null && (!m.isFocusable() || m.selected)) {
						n.repaint();
						// While the menu bar has pending keys, repainting a TextLabel also
						// repaints the menu bar.
						if (ptr.menuBar.hasPendingKeys() && n instanceof TextLabel) {
							ptr.menuBar.repaint();
						}
					}
				}
				++idx;
			}
		}
	}

	public void onShow() {
		super.onShow();
		paused = false;
		scheduleNext();
	}

	public void onHide() {
		paused = true;
		super.onHide();
	}

	/** Another page is shown in place of this one. */
	public void onCovered() {
	}

	public void onReady() {
	}

	public void refreshMenuBar() {
		if (menuBar.hasPendingKeys()) {
			menuBar.repaint();
		}
	}

	public final TimedViewGroup getManager() {
		return this;
	}

	public final int toLocalCoordinate(int x) {
		int rx = header != null ? header.getPreferredHeight() : 0;
		// Subtracts the header's preferred height (0 without a header) and the menu bar's, so 100
		// with a 20 header and 30 menu bar gives 50.
		return x - rx - menuBar.getPreferredHeight();
	}

	public void onPointerPressed(int x, int y) {
		if (menuBar != null && menuBar.hasPendingKeys()) {
			menuBar.onPointerPressed(x, y);
		} else {
			super.onPointerPressed(x, y);
		}
	}

	public void onPointerDragged(int x, int y) {
		if (menuBar != null && menuBar.hasPendingKeys()) {
			menuBar.onPointerDragged(x, y);
		} else {
			super.onPointerDragged(x, y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if (menuBar != null && menuBar.hasPendingKeys()) {
			menuBar.onPointerReleased(x, y);
		} else {
			super.onPointerReleased(x, y);
		}
	}

	public final void setMenuBar(ChannelScreen panel) {
		// The old bar is removed only if it is actually a child, since the initial menu bar is not
		// one unless added here.
		if (menuBar != null && containsChild(menuBar)) {
			removeChild(menuBar);
		}
		if (panel != null) {
			addChild(panel);
		}
		menuBar = panel;
	}

	public ChannelScreen getMenuBar() {
		return this.menuBar;
	}
}
