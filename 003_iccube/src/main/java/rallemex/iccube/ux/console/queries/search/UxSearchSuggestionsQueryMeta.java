/*
 * Defines the console search-suggestions query: it parses the searchText and searchScope request
 * parameters into a UxSearchSuggestionsQuery and builds the client action that sends them. The
 * action pre-fills searchScope with the chosen scope's name and leaves searchText empty. The
 * parser reads parameters under the same two names, so the field names here and in parseQuery must
 * stay in step.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxActionContinuationKind;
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
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSearchSuggestionsQueryMeta extends UxConsoleQueryMeta {
    //----------------------------------------------------------------------------------------------- instance
    public static final UxSearchSuggestionsQueryMeta SearchSuggestions = new UxSearchSuggestionsQueryMeta();

    //----------------------------------------------------------------------------------------------- ctor
    private UxSearchSuggestionsQueryMeta() {
        super(UxConsoleConstants.QueryName.SearchSuggestions);
    }

    //----------------------------------------------------------------------------------------------- parsing
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String searchText = params.getStringParameter("searchText");
        // Both values are stored as nullable, and the query treats a null scope or blank text as
        // nothing to search.
        UxSearchScope searchScope = params.getEnumParameter(UxSearchScope.class, "searchScope");

        return new UxSearchSuggestionsQuery(
            this,
            params.getRequestId(),
            searchText,
            searchScope
        );
    }

    //----------------------------------------------------------------------------------------------- aux action creation
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSearchScope scope) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Requests the RESULT continuation, matching a query that replies with a
        // UxSearchSuggestions action result. The searchScope field is pre-filled with
        // scope.name(), e.g. admin for UxSearchScope.admin, while searchText starts with an empty
        // value. The two field metas differ only in their third flag.
        return (new UxActionBuilder(context, SearchSuggestions))
            .withContinuation(UxActionContinuationKind.RESULT)
            .withParams(
                new UxField(
                    babylon,
                    "searchScope",
                    new UxFieldMeta(
                        UxFieldTypes.STRING,
                        false,
                        true,
                        true
                    ),
                    new UxFieldValue(scope.name())
                ),
                new UxField(
                    babylon,
                    "searchText",
                    new UxFieldMeta(
                        UxFieldTypes.STRING,
                        false,
                        false,
                        true
                    ),
                    new UxFieldValue()
                )
            )
            .build();
    }
}
