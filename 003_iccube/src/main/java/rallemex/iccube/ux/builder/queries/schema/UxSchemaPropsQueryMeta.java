/*
 * Registers the schema properties query under its name, in the "properties" group with its help
 * link. It adds no actions of its own and parses each request into a UxSchemaPropsQuery for the
 * schema id the base meta provides.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxSchemaPropsQueryMeta extends UxSchemaBuilderQueryMeta {
    public final static UxSchemaPropsQueryMeta SchemaProps = new UxSchemaPropsQueryMeta();

    protected UxSchemaPropsQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaProps);
    }

    @Override
    public @Nullable UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_PROPERTIES;
    }

    @Override
    public String[] getGroup() {
        return new String[] {"properties"};
    }

    @NotNull
    @Override
    protected List<UxAction> doCreateActions(@NotNull UxQueryContext context, @NotNull UxSchemaId schemaId) {
        // The list is empty on purpose: the save action for this page comes in the reply payload
        // built by UxSchemaPropsQuery.
        return UxArrays.asList();
    }

    @NotNull
    @Override
    protected UxQuery doParseQuery(@NotNull UxServerRequestParams params, @NotNull UxSchemaId schemaId) throws UxQueryParserException {
        // The base meta supplies the schema id; only the request id is taken from the params.
        return new UxSchemaPropsQuery(this, params.getRequestId(), schemaId);
    }
}
