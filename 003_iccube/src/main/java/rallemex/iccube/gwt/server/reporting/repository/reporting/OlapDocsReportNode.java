/*
 * Keeps a report document's root and path objects together with the simple-path, name and UUID
 * strings derived from them once at construction.
 */
package rallemex.iccube.gwt.server.reporting.repository.reporting;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;

public class OlapDocsReportNode {

    // Members

    public final OlapPath rootNG;
    public final OlapPath pathNG;
    public final String   path;
    public final String   name;
    public final String   uuid;

    // Constructors

    public OlapDocsReportNode(OlapPath root, OlapPath path, OlapPathEntry name, OlapPath uuid) {
        // rootNG and pathNG keep the original path objects, while the string fields below are
        // computed from the arguments here.
        this.rootNG = root;
        this.pathNG = path;
        this.path = path.toSimplePath();
        this.name = name.getName();
        this.uuid = uuid.toUUID();
    }
}
