package unnamed;

/** The width and height of the art asked for (artDimension). */
public final class Point {
    public int width;
    public int height;

    public Point(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
