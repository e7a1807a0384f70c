/*
 * Mutable pair of a public enabled flag and a text string.
 */
package unnamed;

public final class FlagText {

    public boolean enabled;
    public String text;

    public FlagText() {
    }
}
