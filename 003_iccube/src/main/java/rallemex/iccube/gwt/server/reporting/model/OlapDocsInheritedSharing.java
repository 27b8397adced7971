/*
 * Subtype of OlapDocsSharing that adds no members, so it differs only in its runtime class.
 */
package rallemex.iccube.gwt.server.reporting.model;

public class OlapDocsInheritedSharing
    extends OlapDocsSharing
{
}
