package unnamed;

final class LayoutUpdater implements ActionCallback {
    private final TextLabel layoutHost;
    private final LayoutPanel configSource;
    private final ScrollingText measurer;
    private final Spacer padding;
    private final SplashController profileSync;

    LayoutUpdater(SplashController profileSync, TextLabel layoutHost, LayoutPanel configSource, ScrollingText measurer, Spacer padding) {
        this.profileSync = profileSync;
        this.layoutHost = layoutHost;
        this.configSource = configSource;
        this.measurer = measurer;
        this.padding = padding;
    }

    public final void execute() {
        this.layoutHost.setSize(this.configSource.width,
                this.profileSync.currentScreen.getContent().height
                        - (this.measurer.font.getLineHeight() << 1)
                        - (this.padding.height << 1));
        this.profileSync.currentScreen.invalidate();
        this.profileSync.currentScreen.repaint();
    }
}
