/*
 * Serializable node of a report tree, holding a kind, an id, a caption, an optional path and an
 * optional URL. Child nodes are attached later through setChildren, so a node can be created
 * before its subtree is known.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxReportTreeNode implements UxSerializable {
    private final UxReportTreeNodeType type;
    private final String id;
    private final String caption;
    @Nullable
    private final String path;
    @Nullable
    private final String url;
    @Nullable
    private List<UxReportTreeNode> children;

    public UxReportTreeNode(UxReportTreeNodeType type, String id, String caption) {
        // Leaves both path and URL null.
        this(type, id, caption, null, null);
    }

    public UxReportTreeNode(UxReportTreeNodeType type, String id, String caption, @Nullable String path, @Nullable String url) {
        this.type = type;
        this.id = id;
        this.caption = caption;
        this.path = path;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public List<UxReportTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<UxReportTreeNode> children) {
        this.children = children;
    }

    public boolean isFolder() {
        // With a null type, both isFolder and isReport return false.
        return type == UxReportTreeNodeType.FOLDER;
    }

    public boolean isReport() {
        return type == UxReportTreeNodeType.REPORT;
    }
}
