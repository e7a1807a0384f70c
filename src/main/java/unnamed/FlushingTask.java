package unnamed;

final class FlushingTask extends TimedViewGroup {
    FlushingTask(BaseController controller, InputManager inputManager, Widget widget, LazyImage image, ChannelScreen screen) {
        super(controller, inputManager, widget, image, screen, 0);
    }

    public final void refreshRoot() {
        if (this.isLayerAttached()) {
            this.removeLayer();
        }

        super.refreshRoot();
    }
}
