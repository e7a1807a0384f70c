package unnamed;

public interface ServiceRegistry
{
    boolean sendFileRequestWithDefaults(String key, int a, int b, RequestListener h, Object ctx);
    boolean sendIdRequest(String key, int a, int b, int c, RequestListener h, Object ctx);
    boolean sendConfigRequest(String key, String text, int x, int y, boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, ConfigCallback style, Object ctx);
    boolean sendConfigRequestWithTimeout(String key, int[] arr, int start, int end, boolean p1, boolean p2, boolean p3, boolean p4, long ts, ConfigCallback style, Object ctx);
    boolean sendQualityRequest(int[] handles, long timeout, LoadListener h, Object ctx);
}
