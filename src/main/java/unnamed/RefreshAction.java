package unnamed;

final class RefreshAction implements ActionCallback {
   private final ScrollingText screen;
   private final LayoutPanel bounds;
   private final InputWidget view;

   RefreshAction(InputWidget view, ScrollingText screen, LayoutPanel bounds) {
      this.view = view;
      this.screen = screen;
      this.bounds = bounds;
   }

   public final void execute() {
      this.screen.setPreferredSize(this.bounds.getPreferredWidth(), this.bounds.getPreferredHeight());
      this.view.confirmPanel.invalidate();
      this.view.confirmPanel.repaint();
   }
}
