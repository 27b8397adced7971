/*
 * Describes the schema search query: it parses a request into a UxSearchSchemaDefsQuery and builds
 * the UI action that starts the search. The single SearchSchemaDefs instance serves as the meta
 * for both.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSearchSchemaDefsQueryMeta extends UxBuilderQueryMeta
{

    /**
     * Shared instance; createAction binds the action to it, so that action's requests are parsed
     * back by parseQuery.
     */
    public static final UxSearchSchemaDefsQueryMeta SearchSchemaDefs = new UxSearchSchemaDefsQueryMeta();

    public UxSearchSchemaDefsQueryMeta()
    {
        super(UxConsoleConstants.QueryName.SearchSchemaDefs);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException
    {
        // The parameter may be absent; the query accepts a null text and then returns an empty
        // table.
        String searchText = params.getStringParameter("searchText");
        return new UxSearchSchemaDefsQuery(this, params.getRequestId(), searchText);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context)
    {
        UxBabylonService babylon = context.getUxBabylonService();
        // The action offers one editable string field named searchText, starting with an empty
        // value, and asks for a RESULT continuation so the reply is shown as a result.
        return new UxActionBuilder(context, SearchSchemaDefs)
                .withContinuation(UxActionContinuationKind.RESULT)
                .withParams(new UxField(
                        babylon,
                        "searchText",
                        new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                        new UxFieldValue()
                ))
                .build();
    }

}
