package unnamed;

final class RefreshAction implements ActionCallback {
   private final ScrollingText label;
   private final LayoutPanel panel;
   private final InputWidget view;

   RefreshAction(InputWidget view, ScrollingText label, LayoutPanel panel) {
      this.view = view;
      this.label = label;
      this.panel = panel;
   }

   /**
    * Resizes the label to the panel's preferred size, then invalidates and repaints the confirm
    * panel so layout runs again.
    */
   public final void execute() {
      this.label.setPreferredSize(this.panel.getPreferredWidth(), this.panel.getPreferredHeight());
      this.view.confirmPanel.invalidate();
      this.view.confirmPanel.repaint();
   }
}
