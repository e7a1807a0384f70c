package unnamed;

public final class CacheItem {

	public String label;
	public String text;
	public int count;
	public int index;
}
