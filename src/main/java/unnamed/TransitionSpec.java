package unnamed;

public final class TransitionSpec {
   public String name;
   public ServerConfig handler;
   public StationInfo layout;
   public ByteSlice startEffect;
   public ByteSlice endEffect;
}
