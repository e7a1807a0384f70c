/*
 * Carries an error code and its detail text in two public, mutable fields with no behavior.
 */
package unnamed;

public final class RecordMeta {
  public String errorDetail;
  public int errorCode;
}
