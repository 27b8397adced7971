package rallemex.iccube.ux.admin.queries.roles.apps;

import java.util.ArrayList;
import java.util.List;

/**
 * An application (or one feature of it, as a child) with its checked state in the role editor.
 */
public class UxNodeAppPerms {
    private String id;
    private String caption;
    private boolean checked;
    private boolean hidden;
    private int order;
    private boolean childrenSingleSelection;
    private List<UxNodeAppPerms> children = new ArrayList<>();

    /**
     * For Gson: keeps the children list non-null when the JSON has none.
     */
    private UxNodeAppPerms() {
    }

    public UxNodeAppPerms(String id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setChildrenSingleSelection(boolean childrenSingleSelection) {
        this.childrenSingleSelection = childrenSingleSelection;
    }

    public List<UxNodeAppPerms> getChildren() {
        return children != null ? children : new ArrayList<>();
    }

    public void addChildren(UxNodeAppPerms child) {
        children.add(child);
    }
}
