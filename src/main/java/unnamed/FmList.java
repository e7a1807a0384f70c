/*
 * Holds an array of tree nodes; items stays null until set.
 */
package unnamed;

public final class FmList {
    public TreeNode[] items;

    public FmList() {
    }
}
