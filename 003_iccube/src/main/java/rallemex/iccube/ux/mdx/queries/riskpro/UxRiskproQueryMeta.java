/*
 * Shared base for riskpro query metas. It places each of them in the "riskpro" group, accepts
 * every query context, and builds the query URL under the admin API URL from the parts "riskpro"
 * and the query name.
 */
package rallemex.iccube.ux.mdx.queries.riskpro;

import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxRiskproQueryMeta extends UxQueryMeta {

    public UxRiskproQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"riskpro"};
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // No check is made on the context, so every caller that reaches this meta is accepted.
        return true;
    }

    @Override
    public UxUrl createQueryUrl() {
        // For the CreateAndLoadSolve meta, the admin API URL is extended with "riskpro" and then
        // "CreateAndLoadSolve".
        return UxUrlConstants.API_URL_ADMIN.addPart("riskpro").addPart(queryName.name());
    }
}
