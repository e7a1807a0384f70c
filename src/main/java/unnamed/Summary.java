/*
 * Holds a bit rate, lifetime and URL in public fields.
 */
package unnamed;

public class Summary {
    public int bitRate;
    public int lifetime;
    public String url;

    public Summary() {
    }
}
