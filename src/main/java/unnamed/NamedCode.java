/*
 * Plain holder pairing a name with an integer code.
 */
package unnamed;

public final class NamedCode {

    public NamedCode() {
    }

    public String name;

    public int code;
}
