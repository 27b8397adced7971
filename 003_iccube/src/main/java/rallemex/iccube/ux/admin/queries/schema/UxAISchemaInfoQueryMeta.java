/*
 * Parses a request into a UxAISchemaInfoQuery, reading the schema name, the optional format and
 * granularity enums, and an optional measure-group filter from the request parameters.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxAISchemaInfoQueryMeta extends UxAbstractSchemaQueryMeta {

    /**
     * Shared instance named after the console's AISchemaInfo query name.
     */
    public static final UxAISchemaInfoQueryMeta AISchemaInfo = new UxAISchemaInfoQueryMeta();

    public UxAISchemaInfoQueryMeta() {
        super(UxConsoleConstants.QueryName.AISchemaInfo);
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        String schemaName = params.getExistingStringParameter("schemaName");
        UxAISchemaInfoFormat format = params.getEnumParameter(UxAISchemaInfoFormat.class, "format");
        // A null format or granularity is replaced by MDX and HIERARCHY in the query constructor;
        // a null facts filter keeps every measure group.
        UxAISchemaInfoGranularity granularity = params.getEnumParameter(UxAISchemaInfoGranularity.class, "granularity");
        String facts = params.getStringParameter("facts");
        return new UxAISchemaInfoQuery(this, params.getRequestId(), schemaName, format, granularity, facts);
    }

}
