package unnamed;

/** A folder of the lineup structure tree. */
public final class TreeNode {
    public int id;
    public String children;
    /**
     * Subfolders, each a TreeNode of its own.
     */
    public TreeNode[] folders;
}
