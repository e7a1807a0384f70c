package unnamed;

/** The width and height of the art asked for (artDimension). */
public final class Dimension {
    public int width;
    public int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
