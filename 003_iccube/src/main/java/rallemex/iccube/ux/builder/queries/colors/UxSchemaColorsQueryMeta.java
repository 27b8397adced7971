/*
 * Declares the SchemaColors query. It needs no parameters beyond the schema id, creates a
 * UxSchemaColorsQuery, and places itself in the "advanced" group.
 */
package rallemex.iccube.ux.builder.queries.colors;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;

public class UxSchemaColorsQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used as the meta of each parsed colors query.
     */
    public static final UxSchemaColorsQueryMeta SchemaColors = new UxSchemaColorsQueryMeta();

    protected UxSchemaColorsQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaColors);
    }

    @NotNull
    @Override
    public String[] getGroup() {
        // Returns a new one-element array on each call.
        return new String[]{"advanced"};
    }

    @Override
    protected UxQuery doParseQuery(final @NotNull UxServerRequestParams params, final @NotNull UxSchemaId schemaId) throws UxQueryParserException {
        return new UxSchemaColorsQuery(this, params.getRequestId(), schemaId);
    }
}
