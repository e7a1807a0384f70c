package unnamed;

public interface ServiceRegistry
{
    boolean dispatchEntry(String key, int a, int b, ResponseHandler h, Object ctx);
    boolean dispatchEntrySlot(String key, int a, int b, int c, ResponseHandler h, Object ctx);
    boolean dispatchStyledText(String key, String text, int x, int y, boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, TextStyle style, Object ctx);
    boolean dispatchStyledArray(String key, int[] arr, int start, int end, boolean p1, boolean p2, boolean p3, boolean p4, long ts, TextStyle style, Object ctx);
    boolean dispatchBatch(int[] handles, long timeout, QualityHandler h, Object ctx);
}
