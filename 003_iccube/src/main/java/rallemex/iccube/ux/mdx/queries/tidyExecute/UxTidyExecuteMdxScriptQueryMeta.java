/*
 * Builds a UxTidyExecuteMdxScriptQuery from the parameters of a TidyExecuteMdxScript request. It
 * reads the output flags, schema, script, row limit and reportingMF flag, and passes them
 * unchanged to the query. Of these parameters, only schemaName is read with the getExisting* call
 * that marks it as required.
 */
package rallemex.iccube.ux.mdx.queries.tidyExecute;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.mdx.UxMdxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxTidyExecuteMdxScriptQueryMeta extends UxMdxConsoleQueryMeta {

    /**
     * This shared instance is the meta for TidyExecuteMdxScript. The protected constructor keeps
     * other instances within the package and subclasses.
     */
    public static final UxTidyExecuteMdxScriptQueryMeta TidyExecuteMdxScript = new UxTidyExecuteMdxScriptQueryMeta();

    protected UxTidyExecuteMdxScriptQueryMeta() {
        super(UxConsoleConstants.QueryName.TidyExecuteMdxScript);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // parameters
        boolean json = params.getBooleanParameter("json");
        boolean flat = params.getBooleanParameter("flat");
        boolean infos = params.getBooleanParameter("infos");
        // Only schemaName is read with getExistingStringParameter, unlike the script on the next
        // line.
        String schemaName = params.getExistingStringParameter("schemaName");
        String script = params.getStringParameter("script");
        // The boxed Integer matches the query's nullable row limit.
        Integer tidyMaxRowCount = params.getIntegerParameter("tidyMaxRowCount");
        // reportingMF selects the extended default cell properties and is also part of the result
        // cache key.
        boolean reportingMF = params.getBooleanParameter("reportingMF");
        // query
        return new UxTidyExecuteMdxScriptQuery(this, params.getRequestId(),
                json, flat, infos, schemaName, script, tidyMaxRowCount, reportingMF);
    }
}
