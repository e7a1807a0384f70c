/*
 * Plain holder for title and subtitle strings plus enabled and visible flags.
 */
package unnamed;

public final class MediaFlags {

    public String title;
    public String subtitle;
    public boolean enabled;
    public boolean visible;

    public MediaFlags() {
    }
}
