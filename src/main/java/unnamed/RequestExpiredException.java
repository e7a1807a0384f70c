/*
 * Checked exception with only the implicit no-argument constructor, so getMessage returns null.
 */
package unnamed;

public final class RequestExpiredException extends Exception {
    public final String getMessage() {
        return super.getMessage();
    }
}
