package rallemex.iccube.ux.common.usecase.repository;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Base for repositories that hold use cases in two lists: listed ones, returned by getUseCases,
 * and unlisted ones, reached only by lookup and search. The register helpers build use cases with
 * actions deferred, and registerActions later runs setupActions on each entry of both lists.
 * Lookup by name and case-insensitive search cover both lists, listed first.
 */
public abstract class UxUseCaseRepository {
  private final List<UxUseCase> useCases = new ArrayList<>();
  private final List<UxUseCase> unlistedUseCases = new ArrayList<>();
  private final UxQueryContext queryContext;

  protected UxUseCaseRepository(UxQueryContext queryContext) {
    this.queryContext = queryContext;
    OlapLoggers.UX_REQUEST.info("[UX] create repository : " + getType());
  }

  /**
   * Called by UxUseCaseRepositories right after creation. It passes null as the second argument of
   * setupActions for every use case.
   */
  protected void registerActions(UxQueryContext context) {
    registerActions(context, useCases);
    registerActions(context, unlistedUseCases);
  }

  protected void registerActions(UxQueryContext context, List<UxUseCase> useCases) {
    for( var useCase : useCases ) {
      useCase.setupActions(context, null);
    }
  }

  protected abstract String getType();

  public static UxUrl asBookmark(UxUrl url) {
    return url.asBookmark();
  }

  /**
   * Returns the live list, not a copy, and excludes unlisted use cases.
   */
  public List<UxUseCase> getUseCases() {
    return useCases;
  }

  @Nullable
  public UxUseCase getUseCase(UxUseCaseName useCaseName) {
    // When both lists hold the same id, the listed use case wins; null when neither matches.
    UxUseCase useCase;

    if( (useCase = getUseCase(useCases, useCaseName)) != null ) {
      return useCase;
    }

    return getUseCase(unlistedUseCases, useCaseName);
  }

  @Nullable
  private static UxUseCase getUseCase(List<UxUseCase> useCases, UxUseCaseName useCaseName) {
    for( var useCase : useCases ) {
      // Exact, case-sensitive comparison of the use case id with name().
      if( useCase.id().equals(useCaseName.name()) ) {
        return useCase;
      }
    }

    return null;
  }

  /**
   * Search on the use-cases and their actions too
   */
  public List<UxSearchMatch> search(String input) {
    var match = new ArrayList<UxSearchMatch>();

    // Null or blank input matches nothing and gives an empty list.
    if( CdStringUtils.isNullOrBlank(input) ) {
      return match;
    }

    var inputL = input.toLowerCase();

    // Result order: caption matches from listed, then unlisted use cases, then action matches in
    // the same order. A use case can appear once for its caption and again for each matching
    // action.
    searchUseCases(match, this.useCases, inputL);
    searchUseCases(match, this.unlistedUseCases, inputL);

    searchUseCasesActions(match, this.useCases, inputL);
    searchUseCasesActions(match, this.unlistedUseCases, inputL);

    return match;
  }

  private void searchUseCasesActions(List<UxSearchMatch> match, List<UxUseCase> useCases, String inputL) {
    for( var useCase : useCases ) {
      var actions = useCase.getActions();

      if( actions != null ) {
        for( var action : actions ) {
          // Actions with blank search text are skipped. This pass does not check isSearchable, so
          // actions of unsearchable use cases still match.
          var searchText = action.captionSearch();

          if( CdStringUtils.isNotNullAndNotBlank(searchText) ) {
            if( searchText.toLowerCase().contains(inputL) ) {
              match.add(new UxSearchMatch(useCase, action));
            }
          }
        }
      }
    }
  }

  private void searchUseCases(List<UxSearchMatch> match, List<UxUseCase> useCases, String inputL) {
    for( var useCase : useCases ) {
      if( !useCase.isSearchable() ) {
        continue;
      }

      // A caption match adds the use case once and skips captionEx; otherwise a non-null captionEx
      // is tried.
      if( useCase.caption().toLowerCase().contains(inputL) ) {
        match.add(new UxSearchMatch(useCase));
      }
      else {
        var captionEx = useCase.captionEx();

        if( captionEx != null ) {
          if( captionEx.toLowerCase().contains(inputL) ) {
            match.add(new UxSearchMatch(useCase));
          }
        }
      }
    }
  }

  protected void register(UxUseCaseName id, UxQueryMeta queryMeta) {
    // build(false) leaves actions to registerActions. A null result, from an unauthorized query,
    // is dropped by register(boolean, ...).
    register(new UxUseCaseBuilder(queryContext, queryMeta).withId(id).build(false));
  }

  protected void register(UxUseCaseName id, UxQueryMeta queryMeta, int orderInGroup) {
    register(new UxUseCaseBuilder(queryContext, queryMeta).withId(id).withOrderInGroup(orderInGroup).build(false));
  }

  protected void register(UxUseCaseName id, UxQueryMeta queryMeta, UxUrl url, @Nullable List<UxAction> actions) {
    register(new UxUseCaseBuilder(queryContext, queryMeta).withId(id).withUrl(url).withActions(actions).build(false));
  }

  protected void register(UxUseCaseName id, UxQueryMeta queryMeta, UxUrl url, @Nullable List<UxAction> actions, int orderInGroup) {
    register(new UxUseCaseBuilder(queryContext, queryMeta).withId(id).withUrl(url).withActions(actions).withOrderInGroup(orderInGroup).build(false));
  }

  /**
   * Unlisted yet searchable, since build(false) keeps the searchable default.
   */
  protected void registerU(UxUseCaseName id, UxQueryMeta queryMeta) {
    register(true, new UxUseCaseBuilder(queryContext, queryMeta).withId(id).build(false));
  }

  protected void registerHIDDEN(UxAdminUseCaseName id, UxQueryMeta queryMeta, UxUrl url, @Nullable List<UxAction> actions) {
    // Unlisted and excluded from caption search: build(false, false).
    register(true, new UxUseCaseBuilder(queryContext, queryMeta).withId(id).withUrl(url).withActions(actions).build(false, false));
  }

  protected void register(@Nullable UxUseCase useCase) {
    register(false, useCase);
  }

  protected void register(boolean unlisted, @Nullable UxUseCase useCase) {
    // Null use cases are ignored, which is how unauthorized ones drop out.
    if( useCase == null ) {
      return;
    }

    if( unlisted ) {
      unlistedUseCases.add(useCase);
    }
    else {
      useCases.add(useCase);
    }
  }
}
