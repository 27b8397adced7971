/*
 * Singleton description of the SchemaLocalization query: it supplies the help link, places the
 * query in the "advanced" group, offers a download action, and turns a parsed request into a
 * UxSchemaLocalizationQuery for the given schema.
 */
package rallemex.iccube.ux.builder.queries.localization;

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

import org.jetbrains.annotations.Nullable;

public class UxSchemaLocalizationQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * The single shared instance. Other classes reach this query's description through it.
     */
    public static final UxSchemaLocalizationQueryMeta SchemaLocalization = new UxSchemaLocalizationQueryMeta();

    protected UxSchemaLocalizationQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaLocalization);
    }

    @Override
    public @Nullable
    UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_LOCALIZATION;
    }

    @Override
    public String[] getGroup() {
        // A new array is built on each call, so a caller that changes the returned array cannot
        // affect later calls.
        return new String[]{"advanced"};
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // The download action is the only action listed for this query.
        return UxArrays.asList(
                UxDownloadSchemaLocalizationQueryMeta.createAction(context, schemaId)
        );
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Only the request id is read from the parameters here; the schema id arrives already
        // parsed by the caller.
        return new UxSchemaLocalizationQuery(this, params.getRequestId(), schemaId);
    }

}
