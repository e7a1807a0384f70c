package unnamed;

/** Receives the answer to a lineup detail request (kind 3), or its failure. */
public interface ConfigCallback {

    void handleResult(ArrayHolder response, LineupDetailRequest request, Object userData);

    void onFailure(Exception e, LineupDetailRequest request, Object userData);
}
