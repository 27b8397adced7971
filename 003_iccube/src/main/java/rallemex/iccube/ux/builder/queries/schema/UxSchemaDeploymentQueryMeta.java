/*
 * Registers the schema deployment query under its name, in the "deployment" group with its help
 * link. It builds a UxSchemaDeploymentQuery for the schema id that the base meta passes to
 * doParseQuery.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;

public class UxSchemaDeploymentQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance; the constructor is protected.
     */
    public final static UxSchemaDeploymentQueryMeta SchemaDeployment = new UxSchemaDeploymentQueryMeta();

    protected UxSchemaDeploymentQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaDeployment);
    }

    @Override
    public String[] getGroup() {
        return new String[] {"deployment"};
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_DEPLOYMENT;
    }

    @NotNull
    @Override
    protected UxQuery doParseQuery(@NotNull UxServerRequestParams params, @NotNull UxSchemaId schemaId) throws UxQueryParserException {
        return new UxSchemaDeploymentQuery(this, params.getRequestId(), schemaId);
    }
}
