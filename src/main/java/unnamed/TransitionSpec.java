package unnamed;

public final class TransitionSpec {
   public String name;
   public ServerConfig handler;
   public LabelHolder2 layout;
   public ByteSlice startEffect;
   public ByteSlice endEffect;
}
