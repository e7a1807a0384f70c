package unnamed;

/** Root of a Mobitalk response document: session data, server properties, one Response per request. */
public final class MobitalkResponse {
    public String sessionData;
    public KeyValue[] properties;
    public Response[] responses;
    public RecordMeta error;
}
