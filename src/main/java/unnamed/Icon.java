package unnamed;

/**
 * Container for the raw data received from the server
 */
public class Icon {

    /**
     * The version is compared with a cached entry's decodeState to decide whether the data
     * replaces it.
     */
    public int id;
    public int version;
    public byte[] data;

}
