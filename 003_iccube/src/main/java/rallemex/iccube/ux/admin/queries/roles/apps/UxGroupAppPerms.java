package rallemex.iccube.ux.admin.queries.roles.apps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A group of applications in the role editor (network, UI, web reporting); also read back from the
 * UI through Gson.
 */
public class UxGroupAppPerms {
    private String id;
    private String caption;
    private List<UxNodeAppPerms> nodes = new ArrayList<>();

    /**
     * For Gson: keeps the node list non-null when the JSON has none.
     */
    private UxGroupAppPerms() {
    }

    public UxGroupAppPerms(String id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public List<UxNodeAppPerms> getNodes() {
        return nodes != null ? nodes : new ArrayList<>();
    }

    public void addNode(UxNodeAppPerms node) {
        nodes.add(node);
    }

    public void sortNodes(Comparator<UxNodeAppPerms> comparator) {
        nodes.sort(comparator);
    }
}
