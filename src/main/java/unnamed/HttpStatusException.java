package unnamed;

/**
 * Thrown when the server answers with an HTTP status the client does not accept.
 */
final class HttpStatusException extends RemoteException {
    HttpStatusException(int code) {
        super("bad status code " + code);
    }
}
