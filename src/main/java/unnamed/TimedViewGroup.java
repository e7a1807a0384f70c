package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimedViewGroup extends LayoutPanel implements KeyHandler, Runnable
{
	public ChannelScreen rootPanel = new ChannelScreen();
	public ChannelScreen defaultRoot = rootPanel;
	public LayoutPanel content;
	public Widget owner;
	private static int defaultInterval = 120;
	protected String title;
	private int interval = defaultInterval;
	private final Hashtable pendingItems = new Hashtable();
	private long lastRunTime;
	public boolean paused;

	private final LayoutPanel innerPanel = new LayoutPanel();
	private ActionCallback resizeListener;
	private LazyImage model;
	public BaseController keyHandler;
	private static int viewWidth;
	private static int viewHeight;
	private static int viewFlags;
	private AnimatedBackground layer;

	public TimedViewGroup() {
		this(null, null, null, 0);
	}

	private TimedViewGroup(LazyImage line, LazyImage icon, ChannelScreen root, int horGap) {
		this(new AlignedImage(null), null, null, 0, 0);
	}

	public TimedViewGroup(Widget owner, LazyImage model, ChannelScreen root, int horGap, int vertGap) {
		if (owner != null) {
			addChild(owner);
			this.owner = owner;
		}

		setModel(model);
		addChild(innerPanel);
		content = new PaddedBounds(horGap, vertGap);
		content.setLayoutAlign(9);
		innerPanel.addChild(content);

		if (root != null) {
			defaultRoot = root;
			rootPanel = root;
			addChild(rootPanel);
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
		keyHandler = parent;
		createLayer();
		int x = ctrl.getWidth();
		int y = ctrl.getHeight();
		resize(x, y, 0);
	}

	public final void setResizeListener(ActionCallback action) {
		resizeListener = action;
	}

	public final void attachModel(boolean enable) {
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

	private void createLayer() {
		layer = new AnimatedBackground(viewWidth, viewHeight);
		layer.deactivate();
		layer.setHeight(viewFlags);
		layer.setLayoutAlign(17);
	}

	public void onResult(Widget caller, Object data) {
		if (keyHandler != null) {
			keyHandler.onResult(caller, data);
		}
	}

	public static void configureView(int width, int height, int flags) {
		viewWidth = width;
		viewHeight = height;
		viewFlags = flags;
	}

	public void addLayer() {
		if (layer == null) createLayer();
		((LayoutPanel) content.parent).addChild(layer);
	}

	public void removeLayer() {
		if (layer != null) {
			((LayoutPanel) content.parent).removeChild(layer);
		}
	}

	public final boolean isLayerAttached() {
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

	public final int focusNext() {
		return owner != null ? owner.getPreferredHeight() : 0;
	}

	public final void resetRoot() {
		setRootPanel(defaultRoot);
	}

	public static void setDefaultInterval(int line) {
		defaultInterval = line;
	}

	/** Sets how often (ms) this screen's ticking items are repainted; -1 keeps the default interval. */
	public final void setTimeout(int line) {
		if (line != -1) {
			interval = line;
		}
	}

	public final void addItem(Widget node) {
		Hashtable table = pendingItems;
		Widget key = node;
		table.put(key, node);
		scheduleNext();
	}

	public final void removeItem(Widget node) {
		pendingItems.remove(node);
	}

	public final boolean containsItem(Widget node) {
		return pendingItems.containsKey(node);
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
			if (rootPanel != null) {
				if (rootPanel.handleKey(line)) {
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
		} else if (keyHandler != null) {
			return keyHandler.onKey(line);
		}
		return false;
	}

	private void scheduleNext() {
		UiScheduler.postDelayed(this, interval);
	}

	public void run() {
		if (pendingItems.isEmpty() || parent == null || paused) {
			return;
		}
		long timer;
		if ((timer = System.currentTimeMillis()) < lastRunTime + interval) {
			return;
		}
		lastRunTime = timer;
		UiScheduler.postDelayed(this, interval);
		TimedViewGroup ptr = this;
		int i;
		if ((i = ptr.pendingItems.size()) != 0) {
			Enumeration items = ptr.pendingItems.keys();
			int idx = 0;
			while (idx < i) {
				Widget child = (Widget)items.nextElement();
				Widget n = child;
				Widget key = child;
				Widget m = child.parent;
				// only items that are attached and not blocked by focus get repainted
				if (!n.isFocusable() || n.selected) {
					if (m != null && (!m.isFocusable() || m.selected)) {
						n.repaint();
						if (ptr.rootPanel.hasPendingKeys() && n instanceof TextLabel) {
							ptr.rootPanel.repaint();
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

	public void refreshRoot() {
		if (rootPanel.hasPendingKeys()) {
			rootPanel.repaint();
		}
	}

	public final TimedViewGroup getManager() {
		return this;
	}

	public final int toLocalCoordinate(int x) {
		int rx = owner != null ? owner.getPreferredHeight() : 0;
		return x - rx - rootPanel.getPreferredHeight();
	}

	public void onPointerPressed(int x, int y) {
		if (rootPanel != null && rootPanel.hasPendingKeys()) {
			rootPanel.onPointerPressed(x, y);
		} else {
			super.onPointerPressed(x, y);
		}
	}

	public void onPointerDragged(int x, int y) {
		if (rootPanel != null && rootPanel.hasPendingKeys()) {
			rootPanel.onPointerDragged(x, y);
		} else {
			super.onPointerDragged(x, y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if (rootPanel != null && rootPanel.hasPendingKeys()) {
			rootPanel.onPointerReleased(x, y);
		} else {
			super.onPointerReleased(x, y);
		}
	}

	public final void setRootPanel(ChannelScreen panel) {
		if (rootPanel != null && containsChild(rootPanel)) {
			removeChild(rootPanel);
		}
		if (panel != null) {
			addChild(panel);
		}
		rootPanel = panel;
	}

	public ChannelScreen getRootPanel() {
		return this.rootPanel;
	}
}
