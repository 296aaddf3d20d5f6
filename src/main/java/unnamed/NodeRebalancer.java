/*
 * Unfinished subtrees sit on a stack threaded through parent pointers, with head on top. Each add
 * pushes one node and bumps size, the count of leaf slots, plus one more whenever a skip is spent.
 * Each time size's low bits fill a block of 4, then 8, 16 and so on, the top stack entries are
 * joined under a middle node.
 */
package unnamed;

/**
 * Links nodes added in order into a balanced tree, keeping partial subtrees on a stack.
 */
public final class NodeRebalancer {
    public TreeNode head;
    public int skipsRemaining;
    public int skippedLeaves;
    public int size;

    public final void add(TreeNode node) {
        node.right = null;
        node.parent = null;
        node.left = null;
        node.height = 1;
        // skip a leaf slot when one is still pending and the size is even
        int remaining = this.skipsRemaining;
        if (remaining > 0) {
            int size = this.size;
            if ((size & 1) == 0) {
                this.size = size + 1;
                this.skipsRemaining = remaining - 1;
                this.skippedLeaves++;
            }
        }
        node.parent = this.head;
        this.head = node;
        int size = this.size;
        int newSize = this.size = size + 1;
        int remainingAfter = this.skipsRemaining;
        if (remainingAfter > 0 && (newSize & 1) == 0) {
            this.size = size + 2;
            this.skipsRemaining = remainingAfter - 1;
            this.skippedLeaves++;
        }
        // merge the top of the stack into subtrees for every completed power of two
        int scale = 4;
        while (true) {
            int current = this.size;
            int mask = scale - 1;
            if ((current & mask) != mask) {
                return;
            }
            int skipped = this.skippedLeaves;
            if (skipped == 0) {
                TreeNode right = this.head;
                TreeNode center = right.parent;
                TreeNode left = center.parent;
                center.parent = left.parent;
                this.head = center;
                center.left = left;
                center.right = right;
                center.height = right.height + 1;
                left.parent = center;
                right.parent = center;
            } else if (skipped == 1) {
                TreeNode right = this.head;
                TreeNode center = right.parent;
                this.head = center;
                center.right = right;
                center.height = right.height + 1;
                right.parent = center;
                this.skippedLeaves = 0;
            } else if (skipped == 2) {
                this.skippedLeaves = 0;
            }
            scale *= 2;
        }
    }
}
