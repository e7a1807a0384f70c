package unnamed;

/** Access tag of HttpRequestOutputStream's package constructor: never instantiated, passed as null. */
final class HttpRequestOutputStreamAccess {
}
