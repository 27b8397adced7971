/*
 * Describes one repository entry, either a folder or a file, with its paths, modification time,
 * permissions and optional metadata, and can hold child entries to form a tree. Folder status
 * comes from comparing the type string with the report-folder short name, and every other type
 * counts as a file. The static sort orders a whole tree in place: folders come first, then entries
 * by name ignoring case, and it recurses into the children.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import rallemex.common.olap.OlapEntityType;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsGizmoName {
    public final String type;
    public final String name;
    public final String path;
    @Nullable
    public final String parentPath;
    @Nullable
    public final String lastModified;
    public final long lastModifiedTS;
    @Nullable
    public final OlapDocsPermissions perms;
    @Nullable
    public final OlapDocsGizmoMeta meta;

    /**
     * Stays null until add is first called, and it is the only mutable field.
     */
    @Nullable
    public List<OlapDocsGizmoName> children;

    public OlapDocsGizmoName(String type, String name, @Nullable String parentPath, String path, @Nullable String lastModified, long lastModifiedTS, @Nullable OlapDocsPermissions perms, @Nullable OlapDocsGizmoMeta meta) {
        this.type = type;
        this.name = name;
        this.parentPath = parentPath;
        this.path = path;
        this.lastModified = lastModified;
        this.lastModifiedTS = lastModifiedTS;
        this.perms = perms;
        this.meta = meta;
    }

    public boolean isFolder() {
        return type.equals(OlapEntityType.REPORT_FOLDER.getShortName());
    }

    public boolean isFile() {
        return !isFolder();
    }

    /**
     * A null or blank pattern accepts every entry; otherwise this is a case-insensitive substring
     * match on name, so "Sales" accepts "q1 sales report".
     */
    public boolean isAccepting(String pattern) {
        if (CdStringUtils.isNullOrBlank(pattern)) {
            return true;
        }
        return name.toLowerCase().contains(pattern.toLowerCase());
    }

    public static List<OlapDocsGizmoName> sort(List<OlapDocsGizmoName> names) {
        names.sort((o1, o2) -> {
            if (o1.isFolder()) {
                if (o2.isFolder()) {
                    return o1.name.compareToIgnoreCase(o2.name);
                }
                return -1;
            }

            if (o2.isFolder()) {
                return 1;
            }
            return o1.name.compareToIgnoreCase(o2.name);
        });
        // Children are sorted after their parent list, and null or empty child lists are skipped.
        // The method returns the same list it was given, now reordered.
        for (OlapDocsGizmoName name : names) {
            if (name.children != null && !name.children.isEmpty()) {
                sort(name.children);
            }
        }
        return names;
    }

    public void add(OlapDocsGizmoName name) {
        if (children == null) children = new ArrayList<>();
        children.add(name);
    }

    @Override
    public String toString() {
        return type + ":" + path;
    }
}
