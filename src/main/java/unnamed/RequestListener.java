package unnamed;

/** Receives the answer to a lineup request (kind 2), or its failure. */
public interface RequestListener {

    void handleResult(ej response, GuideRequest request, Object userData);

    void handleEncodeFailure(Exception e, GuideRequest request, Object userData);
}
