/*
 * Runs a console search-suggestions request: the parsed text and scope select a search routine,
 * which appends suggestion groups to a shared list. That list is then wrapped in a successful
 * UxSearchSuggestions reply. Only the admin scope, also used for console, produces groups. It
 * searches the admin use-case repository once and turns the matches into at most two groups, plain
 * use cases first and then actions, each suggestion carrying an action built for the match's use
 * case.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.repository.UxSearchMatch;
import rallemex.iccube.ux.console.UxConsoleQuery;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataQuery;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSearchSuggestionsQuery extends UxConsoleQuery {
    @Nullable
    private final String searchText;
    @Nullable
    private final UxSearchScope searchScope;

    //----------------------------------------------------------------------------------------------- ctor
    protected UxSearchSuggestionsQuery(UxQueryMeta meta,
                                       OlapRequestId requestId,
                                       @Nullable String searchText,
                                       @Nullable UxSearchScope searchScope
    ) {
        super(meta, requestId);

        this.searchText = searchText;
        this.searchScope = searchScope;
    }

    //----------------------------------------------------------------------------------------------- query execution
    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        List<UxSearchSuggestionGroup> groups = new ArrayList<>();
        // A missing scope or a null or blank text skips the search entirely but still answers
        // success, with an empty group list.
        if (searchScope != null && CdStringUtils.isNotNullAndNotBlank(searchText)) {
            search(queryContext, groups, searchScope, searchText);
        }
        return UxReply.actionSuccess(new UxSearchSuggestions(groups));
    }

    //----------------------------------------------------------------------------------------------- search
    private static void search(UxQueryContext context,
                               List<UxSearchSuggestionGroup> groups,
                               UxSearchScope searchScope,
                               String input
    ) {
        // Each branch appends to the same groups list; the mdx and builder routines add nothing,
        // so those scopes return no groups.
        switch (searchScope) {
            case admin -> searchAdmin(context, groups, input);
            case mdx -> searchMdx(context, groups, input);
            case builder -> searchBuilder(context, groups, input);
            case console -> searchConsole(context, groups, input);
        }
    }

    private static void searchAdmin(UxQueryContext context, List<UxSearchSuggestionGroup> groups, String input) {
        UxAdminUseCaseRepository repository = context.getOrCreateAdminUseCaseRepository();
        // Both passes below read this same match list, so each match lands in at most one group,
        // depending on whether it carries an action.
        List<UxSearchMatch> matches = repository.search(input);

        {
            List<UxSearchSuggestion> suggestions = new ArrayList<>();
            for (UxSearchMatch match : matches) {
                UxUseCase useCase = match.useCase();
                // This first pass keeps only matches without an action, producing USE_CASE
                // suggestions.
                if (match.action() != null) continue;

                UxAction actionUC = new UxActionBuilder(context, useCase.meta())
                    .withUseCase(useCase)
                    .build();

                suggestions.add(
                    new UxSearchSuggestion(
                        UxSearchSuggestionKind.USE_CASE,
                        useCase.id(),
                        null,
                        useCase.captionForSearchSuggestion(),
                        actionUC
                    )
                );
                // Stops after ten suggestions. For example, 25 action-less matches yield a group
                // of 10, while action matches are counted separately in the second pass.
                if (suggestions.size() >= 10) break;
            }
            if (!suggestions.isEmpty()) {
                // The group is created only when at least one suggestion exists, and the admin use
                // cases are set up separately for each group added.
                List<UxUseCase> useCases = UxConsoleInitDataQuery.setupUseCases(context, UxAppType.admin, null);
                groups.add(new UxSearchSuggestionGroup("admin-use-cases", suggestions, useCases));
            }
        }
        {
            List<UxSearchSuggestion> suggestions = new ArrayList<>();
            for (UxSearchMatch match : matches) {
                UxUseCase useCase = match.useCase();
                UxAction action = match.action();
                // The second pass keeps only matches that carry an action, so its group holds
                // ACTION suggestions.
                if (action == null) continue;

                // The suggestion takes its id and caption from the matched action, but the action
                // it triggers is still built from the use case's meta and use case.
                UxAction actionUC = new UxActionBuilder(context, useCase.meta())
                    .withUseCase(useCase)
                    .build();

                suggestions.add(
                    new UxSearchSuggestion(
                        UxSearchSuggestionKind.ACTION,
                        action.id(),
                        null,
                        action.captionSearch(),
                        actionUC
                    )
                );
                // Same cap of ten as the first pass; with 3 action matches the admin-actions group
                // holds 3 entries and follows admin-use-cases in the list.
                if (suggestions.size() >= 10) break;
            }
            if (!suggestions.isEmpty()) {
                List<UxUseCase> useCases = UxConsoleInitDataQuery.setupUseCases(context, UxAppType.admin, null);
                groups.add(new UxSearchSuggestionGroup("admin-actions", suggestions, useCases));
            }
        }
    }

    private static void searchMdx(UxQueryContext context, List<UxSearchSuggestionGroup> groups, String input) {
    }

    private static void searchBuilder(UxQueryContext context, List<UxSearchSuggestionGroup> groups, String input) {
    }

    //----------------------------------------------------------------------------------------------- console
    private static void searchConsole(UxQueryContext context, List<UxSearchSuggestionGroup> groups, String input) {
        // The console scope yields exactly the admin groups.
        searchAdmin(context, groups, input);
    }
}
