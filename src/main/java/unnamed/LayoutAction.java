package unnamed;

final class LayoutAction implements ActionCallback {

	private final TimedViewGroup screen;
	private final LayoutPanel container;
	private final String title;
	private final ScrollingText footer;
	private final LayoutPanel body;
	private final InputWidget host;

	LayoutAction(InputWidget host, TimedViewGroup screen,
					  LayoutPanel parent, String title, ScrollingText footer,
					  LayoutPanel body) {
		this.host = host;
		this.screen = screen;
		this.container = parent;
		this.title = title;
		this.footer = footer;
		this.body = body;
	}

	public final void execute() {
		int width = (((Widget) screen.getContent()).width)
				- (AppConfig.smallMargin << 1);
		int height = ((Widget) screen.getContent()).height;
		this.container.setLocation(AppConfig.smallMargin, 0);
		this.container.setPreferredSize(width, height);
		this.container.setSize(width, height);
		ScrollingText titleLabel = new ScrollingText(this.title,
				TextRenderer.getInstance());
		titleLabel.setAlignment(1);
		titleLabel.setWidth(width);
		this.footer.setWidth(width);
		titleLabel.setWidth(width);
		int titleLines = titleLabel.getPreferredHeight();
		LazyImage keyUpEvent = this.host.navigator
				.loadImage("touch_button_press.png");
		LazyImage keyDownEvent = this.host.navigator
				.loadImage("touch_button_delete_normal.png");
		int topMargin = 0;
		if (AppConfig.touchScreenDevice) {
			if (AppConfig.virtualKeypadStyle == 1) {
				topMargin = height - (AppConfig.bigMargin * 3)
						- this.footer.getPreferredHeight()
						- this.host.zipField.getPreferredHeight();
				topMargin -= keyUpEvent.layoutHeight << 1;
			} else {
				topMargin = height - (AppConfig.bigMargin * 3)
						- this.footer.getPreferredHeight()
						- this.host.zipField.getPreferredHeight();
				topMargin -= keyUpEvent.layoutHeight << 1;
				topMargin -= keyDownEvent.layoutHeight;
			}
		} else {
			topMargin = height
					- (TextRenderer.getInstance().getLineHeight() * 3)
					- this.footer.getPreferredHeight()
					- this.host.zipField.getPreferredHeight();
		}
		Widget textArea = this.body.getChild(0);
		if (textArea != null) {
			this.body.removeChild(textArea);
		}
		if (titleLines > topMargin) {
			TextLabel popup = new TextLabel(1);
			popup.setText(this.title);
			popup.setMaxLines(1);
			popup.setPreferredSize(width, topMargin);
			this.body.setPreferredSize(width, topMargin);
			this.body.addChild(popup);
		} else {
			this.body.setPreferredSize(width, titleLines);
			this.body.addChild(titleLabel);
		}
		this.screen.invalidate();
		this.screen.repaint();
	}

}
