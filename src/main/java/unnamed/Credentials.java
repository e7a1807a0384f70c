package unnamed;

/** A handangoAccount of a request (never sent: always null). */
public final class Credentials {
}
