package unnamed;

/** A screen with a title bar (AppController.newLabeledScreen); its busy bar goes when its menu bar is refreshed. */
final class FlushingTask extends TimedViewGroup {
    FlushingTask(BaseController controller, InputManager inputManager, Widget widget, LazyImage image, ChannelScreen screen) {
        super(controller, inputManager, widget, image, screen, 0);
    }

    /**
     * The busy bar is hidden before super.refreshMenuBar runs, so it is already gone when the menu
     * bar is rebuilt.
     */
    public final void refreshMenuBar() {
        if (this.isBusyBarShown()) {
            this.hideBusyBar();
        }

        super.refreshMenuBar();
    }
}
