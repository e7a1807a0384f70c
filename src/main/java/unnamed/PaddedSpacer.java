package unnamed;

/**
 * A panel as wide as its parent less an inset on each side, as high as its content.
 */
final class PaddedSpacer extends LayoutPanel {
   private final int inset;

   PaddedSpacer(int inset) {
      this.inset = inset;
   }

   /**
    * Negative when the parent is narrower than twice the inset.
    */
   public final int getPreferredWidth() {
      return ((Widget)super.parent).width - 2 * this.inset;
   }
}
