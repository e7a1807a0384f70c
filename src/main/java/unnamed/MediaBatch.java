/*
 * Plain data holder pairing a millisecond timestamp with an array of item list holders.
 */
package unnamed;

public final class MediaBatch {
   public long timestampMillis;
   public ItemListHolder[] items;
}
