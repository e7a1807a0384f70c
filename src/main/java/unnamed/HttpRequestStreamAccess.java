package unnamed;

/** Access tag of HttpRequestStream's package constructor: never instantiated, passed as null. */
final class HttpRequestStreamAccess {
}
