/*
 * Lays out an input dialog on its screen's content area. The input panel gets small side margins
 * and the full height. The height left over after the prompt, the input field and margins or
 * touch-button images then decides the label. The dialog text goes into the label panel either as
 * full wrapped text or as a one-line TextLabel. Any earlier label is replaced, then the screen is
 * invalidated and repainted.
 */
package unnamed;

final class LayoutAction implements ActionCallback {

	private final TimedViewGroup screen;
	private final LayoutPanel inputPanel;
	private final String dialogText;
	private final ScrollingText prompt;
	private final LayoutPanel labelPanel;
	private final InputWidget host;

	LayoutAction(InputWidget host, TimedViewGroup screen,
					  LayoutPanel inputPanel, String dialogText, ScrollingText prompt,
					  LayoutPanel labelPanel) {
		this.host = host;
		this.screen = screen;
		this.inputPanel = inputPanel;
		this.dialogText = dialogText;
		this.prompt = prompt;
		this.labelPanel = labelPanel;
	}

	public final void execute() {
		// Usable width is the content width minus smallMargin on each side; the shift by 1 doubles
		// the margin.
		int width = (((Widget) screen.getContent()).width)
				- (AppConfig.smallMargin << 1);
		int height = ((Widget) screen.getContent()).height;
		this.inputPanel.setLocation(AppConfig.smallMargin, 0);
		this.inputPanel.setPreferredSize(width, height);
		this.inputPanel.setSize(width, height);
		ScrollingText label = new ScrollingText(this.dialogText,
				TextRenderer.getInstance());
		label.setAlignment(1);
		label.setWidth(width);
		// Widths must be set before the heights are read, because ScrollingText only computes a
		// wrapped height once its width is above zero.
		this.prompt.setWidth(width);
		label.setWidth(width);
		int labelSize = label.getPreferredHeight();
		LazyImage touchButton = this.host.navigator
				.loadImage("touch_button_press.png");
		LazyImage touchButtonAlt = this.host.navigator
				.loadImage("touch_button_delete_normal.png");
		int labelPanelHeight = 0;
		// Touch devices subtract three big margins and two touch-button heights, and keypad styles
		// other than 1 also subtract the delete button's height; other devices subtract three text
		// lines.
		if (AppConfig.touchScreenDevice) {
			if (AppConfig.virtualKeypadStyle == 1) {
				labelPanelHeight = height - (AppConfig.bigMargin * 3)
						- this.prompt.getPreferredHeight()
						- this.host.inputField.getPreferredHeight();
				labelPanelHeight -= touchButton.layoutHeight << 1;
			} else {
				labelPanelHeight = height - (AppConfig.bigMargin * 3)
						- this.prompt.getPreferredHeight()
						- this.host.inputField.getPreferredHeight();
				labelPanelHeight -= touchButton.layoutHeight << 1;
				labelPanelHeight -= touchButtonAlt.layoutHeight;
			}
		} else {
			labelPanelHeight = height
					- (TextRenderer.getInstance().getLineHeight() * 3)
					- this.prompt.getPreferredHeight()
					- this.host.inputField.getPreferredHeight();
		}
		// Removes the label left by an earlier run so that repeated execution does not stack
		// labels in the panel.
		Widget oldLabel = this.labelPanel.getChild(0);
		if (oldLabel != null) {
			this.labelPanel.removeChild(oldLabel);
		}
		// Example: wrapped text needing 60 px with only 40 px free gets a one-line TextLabel sized
		// 40 px high instead.
		if (labelSize > labelPanelHeight) {
			TextLabel textLabel = new TextLabel(1);
			textLabel.setText(this.dialogText);
			textLabel.setMaxLines(1);
			textLabel.setPreferredSize(width, labelPanelHeight);
			this.labelPanel.setPreferredSize(width, labelPanelHeight);
			this.labelPanel.addChild(textLabel);
		} else {
			this.labelPanel.setPreferredSize(width, labelSize);
			this.labelPanel.addChild(label);
		}
		this.screen.invalidate();
		this.screen.repaint();
	}

}
