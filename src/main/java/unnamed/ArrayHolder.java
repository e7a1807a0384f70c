package unnamed;

/** A lineupDetailResponse: one ScreenConfig per channel detail. */
public final class ArrayHolder {
    public ScreenConfig[] configs;
}
