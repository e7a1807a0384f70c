/*
 * Mutable holder for one Segment array, exposed as a public field.
 */
package unnamed;

public final class SegmentArrayHolder {
	
	public Segment[] segments;

}
