/*
 * Base description for MDX console queries. Access depends on the role's application permissions
 * allowing the MDX IDE. Each query's URL is derived from its query name under the MDX API URL.
 */
package rallemex.iccube.ux.mdx;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxMdxConsoleQueryMeta extends UxQueryMeta {
    public static final String MDX_QUERIES = "ic3-mdx-queries";

    protected UxMdxConsoleQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
        return perms.isMdxIdeEnabled();
    }

    @Override
    public UxUrl createQueryUrl() {
        return createQueryUrl(queryName);
    }

    /**
     * The home query maps to the bare MDX API URL, and any other name is appended as one extra
     * part; for example, BrowseSchema gives the MDX API URL plus a BrowseSchema part.
     */
    public static UxUrl createQueryUrl(UxConsoleConstants.QueryName queryName) {
        if (queryName == UxConsoleConstants.QueryName.MdxConsoleHome) {
            return UxUrlConstants.API_URL_MDX;
        } else {
            return UxUrlConstants.API_URL_MDX.addPart(queryName.name());
        }
    }
}
