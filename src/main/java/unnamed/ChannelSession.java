package unnamed;

/** An empty widget of a fixed height, one pixel wide: a gap in a layout, or a slot filled later. */
public final class ChannelSession extends Widget {
   public ChannelSession() {
      // Defaults to the height of one line from the shared text renderer.
      this(TextRenderer.getInstance().getLineHeight());
   }

   public ChannelSession(int height) {
      this.setSize(1, height);
      this.setPreferredSize(1, height);
   }
}
