package unnamed;

final class PaddedBounds extends LayoutPanel {
   private final int insetX;
   private final int insetY;

   PaddedBounds(int insetX, int insetY) {
      this.insetX = insetX;
      this.insetY = insetY;
   }

   /**
    * Parent size minus the inset on both sides. For example, width 240 and insetX 8 give 224.
    */
   public final int getPreferredWidth() {
      return ((Widget)super.parent).width - 2 * this.insetX;
   }

   public final int getPreferredHeight() {
      return ((Widget)super.parent).height - 2 * this.insetY;
   }
}
