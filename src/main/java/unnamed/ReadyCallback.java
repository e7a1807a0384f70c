package unnamed;

final class ReadyCallback implements ActionCallback {
    private final AppController callback;

    ReadyCallback(AppController callback) {
        this.callback = callback;
    }

    public final void execute() {
        this.callback.layoutPremiumButtons(true);
        this.callback.view.updateLayout(
                AppController.getDisplay(this.callback).getWidth(),
                AppController.getDisplayState(this.callback).getHeight()
        );
    }
}
