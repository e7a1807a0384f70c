/*
 * Resizes a text area on the data-warning screen and redraws it. The width matches the group; the
 * height is the screen's content height less two label lines and two spacer heights, e.g. 300 -
 * 2×20 - 2×5 = 250.
 */
package unnamed;

final class LayoutUpdater implements ActionCallback {
    private final TextLabel text;
    private final LayoutPanel group;
    private final ScrollingText label;
    private final ChannelSession spacer;
    private final SplashController splash;

    LayoutUpdater(SplashController splash, TextLabel text, LayoutPanel group, ScrollingText label, ChannelSession spacer) {
        this.splash = splash;
        this.text = text;
        this.group = group;
        this.label = label;
        this.spacer = spacer;
    }

    public final void execute() {
        this.text.setSize(this.group.width,
                this.splash.dataWarningScreen.getContent().height
                        - (this.label.font.getLineHeight() << 1)
                        - (this.spacer.height << 1));
        this.splash.dataWarningScreen.invalidate();
        this.splash.dataWarningScreen.repaint();
    }
}
