/*
 * Turns the parameters of a CreateAndLoadSolve request into a UxCreateAndLoadSolveQuery. Values
 * read with the getExisting* calls are required, and the other values get a default when the
 * request leaves them out.
 */
package rallemex.iccube.ux.mdx.queries.riskpro;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxCreateAndLoadSolveQueryMeta extends UxRiskproQueryMeta {
    /**
     * This shared instance is the meta for CreateAndLoadSolve. The public constructor still allows
     * other instances to be made.
     */
    public static final UxCreateAndLoadSolveQueryMeta CreateAndLoadSolve = new UxCreateAndLoadSolveQueryMeta();

    public UxCreateAndLoadSolveQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateAndLoadSolve);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // parameters
        long solveId = params.getExistingLongParameter("solveId");
        // With no baseCurrency parameter, the query is built with "EUR".
        String baseCurrency = params.getStringParameter("baseCurrency", "EUR");
        String jdbcUrl = params.getExistingStringParameter("jdbcUrl");
        String rpEndPoint = params.getExistingStringParameter("rpEndPoint");
        // The charset name for the endpoint defaults to "utf-8" and is passed to the query as a
        // plain string.
        String rpEndPointCS = params.getStringParameter("rpEndPointCS", "utf-8");
        String rpAuthToken = params.getExistingStringParameter("rpAuthToken");
        // When the request says nothing, the auth token is flagged as Base64, with "utf-8" as the
        // charset given for it on the next line.
        boolean rpAuthTokenB64 = params.getBooleanParameter("rpAuthTokenB64", true);
        String rpAuthTokenB64CS = params.getStringParameter("rpAuthTokenB64CS", "utf-8");
        // deployToBuilder is on unless the request turns it off.
        boolean deployToBuilder = params.getBooleanParameter("deployToBuilder", true);
        // fixManualExport has no default here, so the query gets whatever the one-argument getter
        // yields for an absent parameter.
        String fixManualExport = params.getStringParameter("fixManualExport");
        // query
        return new UxCreateAndLoadSolveQuery(this, params.getRequestId(),
                solveId, baseCurrency, jdbcUrl, rpEndPoint, rpEndPointCS,
                rpAuthToken, rpAuthTokenB64, rpAuthTokenB64CS, deployToBuilder, fixManualExport);
    }
}
