package unnamed;

public final class ChannelSession extends Widget {
   public ChannelSession() {
      this(TextRenderer.getInstance().getLineHeight());
   }

   public ChannelSession(int height) {
      this.setSize(1, height);
      this.setPreferredSize(1, height);
   }
}
