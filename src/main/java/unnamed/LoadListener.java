package unnamed;

/** Receives the answer to an icon request (kind 1), or its failure. */
public interface LoadListener {

    void handleResult(IconResponse response, IconRequest request, Object userData);

    void handleFailure(Exception e, IconRequest request, Object userData);
}
