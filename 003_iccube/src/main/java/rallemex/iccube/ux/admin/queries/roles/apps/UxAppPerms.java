/*
 * Holds the groups of application permissions shown in the UI; the getter returns a new empty list
 * instead of null when built with null.
 */
package rallemex.iccube.ux.admin.queries.roles.apps;

import java.util.ArrayList;
import java.util.List;

public class UxAppPerms {
    private final List<UxGroupAppPerms> groups;

    public UxAppPerms(List<UxGroupAppPerms> groups) {
        this.groups = groups;
    }

    public List<UxGroupAppPerms> getGroups() {
        return groups != null ? groups : new ArrayList<>();
    }
}
