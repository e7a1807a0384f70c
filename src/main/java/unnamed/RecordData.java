package unnamed;

/** The querySpec of an interactionRequest: the song heard on a channel. */
public final class RecordData {
    public int channelId;
    public String userId;
    public ServerConfig songInfo;
}
