/*
 * Reply payload that wraps a list of report tree nodes; the list may be null and is stored as
 * given.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxReportTreeNodes extends UxReplyPayload {
    @Nullable
    private final List<UxReportTreeNode> trees;

    public UxReportTreeNodes(@Nullable List<UxReportTreeNode> trees) {
        this.trees = trees;
    }
}
