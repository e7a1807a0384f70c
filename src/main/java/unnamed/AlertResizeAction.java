/*
 * Callback that sizes the app's info text to the panel's preferred width and height, reapplies the
 * text it already holds, then invalidates and repaints the info screen.
 */
package unnamed;

final class AlertResizeAction implements ActionCallback
{
    private final LayoutPanel panel;
    private final AppController app;

    AlertResizeAction(final AppController app, final LayoutPanel panel)
    {
        this.app = app;
        this.panel = panel;
    }

    public final void execute()
    {
        app.infoText.setSize(panel.getPreferredWidth(), panel.getPreferredHeight());
        app.infoText.setText(app.infoText.text);
        app.infoScreen.invalidate();
        app.infoScreen.repaint();
    }
}
