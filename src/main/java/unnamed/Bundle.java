/*
 * Holds a set of names and a set of LabelHolder entries as plain public arrays.
 */
package unnamed;

public final class Bundle {
  public String[] names;

  public LabelHolder[] entries;
}
