/*
 * Ties a builder query meta to a schema identifier. The inherited entry points for actions and
 * URLs that take no schema are sealed with final and throw, so callers must use the overloads that
 * take a UxSchemaId. Parsing reads the schema id from the request parameters and passes both to
 * the subclass's doParseQuery. Subclasses must supply doParseQuery and may override
 * doCreateActions, which returns an empty list by default.
 */
package rallemex.iccube.ux.builder;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

/**
 * Builder query meta whose actions, URLs and queries require a schema identifier.
 */
public abstract class UxSchemaBuilderQueryMeta extends UxBuilderQueryMeta {
    protected UxSchemaBuilderQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public final List<UxAction> createActions(UxQueryContext context) {
        // Always throws, so actions are never built without a schema, and final stops subclasses
        // from reopening this path.
        throw new RuntimeException("internal error: should not create actions without a schema name");
    }

    public final List<UxAction> createActions(UxQueryContext queryContext, UxSchemaId schemaId) {
        //
        // No Schema Available
        //
        if (schemaId == null) {
            // A null schema gives an empty list without calling the subclass hook, so
            // doCreateActions only ever receives a non-null schema id.
            return UxArrays.asList();
        } else {
            return doCreateActions(queryContext, schemaId);
        }
    }

    protected List<UxAction> doCreateActions(UxQueryContext queryContext, UxSchemaId schemaId) {
        return UxArrays.asList();
    }

    @Override
    public final UxUrl createQueryUrl() {
        throw new RuntimeException("internal error: should not create an URL without a schema name");
    }

    public final UxUrl createQueryUrl(UxSchemaId schemaId) {
        // Calls the parent's URL builder through super, which skips this class's throwing
        // override, and then adds the schema id as a parameter.
        return super.createQueryUrl().addParam(schemaId);
    }

    @Override
    public final UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        //
        // Extract The Schema Identifier
        //
        UxSchemaId schemaId = params.getExistingSchemaIdParameter();
        //
        // Let Child-Classes Creates the Query
        //
        return doParseQuery(params, schemaId);
    }

    protected abstract UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException;
}
