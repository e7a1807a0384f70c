/*
 * Holds a single public session identifier string for a start-session reply.
 */
package unnamed;

public final class StartSessionResponse {

    public String sessionId;

}
