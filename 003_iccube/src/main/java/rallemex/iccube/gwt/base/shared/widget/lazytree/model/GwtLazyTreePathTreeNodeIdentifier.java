/*
 * Identifies a tree node by a schema name plus an array of child indexes leading from the root to
 * the node, compares identifiers by value, and tests whether two identifiers lie on the same
 * branch. Equality and hash both work on array contents, so equal paths match in hash-based
 * collections.
 */
package rallemex.iccube.gwt.base.shared.widget.lazytree.model;

import java.util.Arrays;

/**
 * Represents an identifier relative to the positions of nodes in the tree.
 *
 */
public class GwtLazyTreePathTreeNodeIdentifier extends GwtLazyTreeNodeIdentifier {

    private static final long serialVersionUID = -6456514972987302612L;

    /**
     * The schemaName associated to the node we're looking for.
     */
    private String schemaName;
    /**
     * All node's path positions (index) in tree.
     */
    private int[]  pathPositions;

    private GwtLazyTreePathTreeNodeIdentifier() {
    }

    /**
     * The path stays null, and isInBranch then treats this identifier as matching any path in the
     * same schema.
     */
    public GwtLazyTreePathTreeNodeIdentifier(String schemaName) {
        this.schemaName = schemaName;
    }

    public GwtLazyTreePathTreeNodeIdentifier(String schemaName, int[] pathPositions) {
        this.schemaName = schemaName;
        this.pathPositions = pathPositions;
    }

    public int[] getPathPositions() {
        return pathPositions;
    }

    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GwtLazyTreePathTreeNodeIdentifier that = (GwtLazyTreePathTreeNodeIdentifier) o;

        // Arrays.equals compares contents, and two null arrays count as equal.
        if (!Arrays.equals(pathPositions, that.pathPositions)) {
            return false;
        }
        if (schemaName != null ? !schemaName.equals(that.schemaName) : that.schemaName != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = schemaName != null ? schemaName.hashCode() : 0;
        // Arrays.hashCode hashes contents, which keeps the hash consistent with equals.
        result = 31 * result + (pathPositions != null ? Arrays.hashCode(pathPositions) : 0);
        return result;
    }

    public boolean isInBranch(GwtLazyTreePathTreeNodeIdentifier lookupId) {
        boolean sameName = schemaName.equals(lookupId.schemaName);
        if (!sameName || pathPositions == null && lookupId.pathPositions == null) {
            return sameName;
        }

        // If only one side has a path, the pathless side covers the whole schema, so the answer is
        // true.
        if (pathPositions == null || lookupId.pathPositions == null) {
            return true;
        }

        int[] lookPath = lookupId.pathPositions;
        // Only the shared prefix is compared, so one path may extend the other: [0,2] against
        // [0,2,5] gives true, while [0,3] against [0,2,5] gives false.
        int len = Math.min(lookPath.length, pathPositions.length);

        for (int i = 0; i < len; i++) {
            if (lookPath[i] != pathPositions[i]) {
                return false;
            }
        }

        return true;
    }
}
