/*
 * Answers the console's initial data request. It works out which app the page belongs to from the
 * request path, then gathers what the client shell needs into one payload: user identity and photo
 * URL, user actions, menu use cases, app title and search action, the app list with enabled flags,
 * localization, an optional environment banner, request cancel and monitor actions, and table
 * paging defaults. The app type from setupAppType drives both the use case choice and the title
 * and search switch. The static helpers depend only on the query context and their arguments.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.runtime.request.UxCancelRequestExQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUserPhotoQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.app.UxApp;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepository;
import rallemex.iccube.ux.console.UxConsoleQuery;
import rallemex.iccube.ux.console.queries.browsing.UxSetBrowsingLocaleQueryMeta;
import rallemex.iccube.ux.console.queries.logout.UxLogoutQueryMeta;
import rallemex.iccube.ux.console.queries.profile.UxUserProfileQueryMeta;
import rallemex.iccube.ux.console.queries.search.UxSearchScope;
import rallemex.iccube.ux.console.queries.search.UxSearchSuggestionsQueryMeta;
import rallemex.iccube.ux.console.queries.tenant.UxSetTenantQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class UxConsoleInitDataQuery extends UxConsoleQuery {
    /**
     * Raw request path; it may be null, which setupAppType treats as an empty path.
     */
    private final String pathInfo;
    @Nullable
    private final UxSchemaId schemaId;

    UxConsoleInitDataQuery(UxQueryMeta meta, OlapRequestId requestId, String pathInfo, @Nullable UxSchemaId schemaId) {
        super(meta, requestId);
        this.pathInfo = pathInfo;
        this.schemaId = schemaId;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Computed first because the use case and title choices below depend on it.
        UxAppType appType = setupAppType();
        String tenantName = queryContext.getUserTenantName();
        String roleName = queryContext.getUserRoleName();
        String usersRevision = queryContext.getUsersRevision();
        String userName = queryContext.getUserName();
        // The photo URL is built from the user name and the users revision.
        UxUrl userPhoto = UxUserPhotoQueryMeta.UserPhoto.createQueryUrl(userName, usersRevision);
        // Actions
        List<UxAction> actions = new ArrayList<>();
        // Each user action is optional and added only when non-null, so the client receives
        // profile, tenant, locale and logout in that order, minus any missing ones.
        UxAction editProfile = UxUserProfileQueryMeta.createAction(queryContext);
        if (editProfile != null) {
            actions.add(editProfile);
        }
        UxAction setTenant = UxSetTenantQueryMeta.createAction(queryContext);
        if (setTenant != null) {
            actions.add(setTenant);
        }
        UxAction setBrowsingLocale = UxSetBrowsingLocaleQueryMeta.createAction(queryContext);
        if (setBrowsingLocale != null) {
            actions.add(setBrowsingLocale);
        }
        UxAction logout = UxLogoutQueryMeta.createAction(queryContext);
        if (logout != null) {
            actions.add(logout);
        }
        // Setup
        UxBabylonService babylon = queryContext.getUxBabylonService();
        //  use cases
        List<UxUseCase> useCases = setupUseCases(queryContext, appType, schemaId);
        // A trailing slash is appended to the console app URL.
        String consoleURL = UxUrlConstants.APP_URL_CONSOLE.toUrl() + "/";
        //  appTitle + optional useCase (depends on appType)
        String appTitle;
        UxUseCase appTitleUC;
        //   search
        UxAction searchAction;
        String searchActionText;
        // Only the builder title links to a use case (BuilderHome). Admin, console and MDX each
        // get a search scoped to their app. Any other app type falls to the default, with the
        // console title and no search; setupAppType returns only the four handled values.
        switch (appType) {
            case admin:
                appTitle = babylon.translate("appAdminTitle");
                appTitleUC = null;
                searchAction = UxSearchSuggestionsQueryMeta.createAction(queryContext, UxSearchScope.admin);
                searchActionText = babylon.translate("appAdminSearch");
                break;
            case builder:
                appTitle = babylon.translate("appBuilderTitle");
                appTitleUC = queryContext.getUseCase(UxBuilderUseCaseName.BuilderHome);
                searchAction = UxSearchSuggestionsQueryMeta.createAction(queryContext, UxSearchScope.builder);
                searchActionText = babylon.translate("appBuilderSearch");
                break;
            case console:
                appTitle = babylon.translate("appConsoleTitle");
                appTitleUC = null;
                searchAction = UxSearchSuggestionsQueryMeta.createAction(queryContext, UxSearchScope.console);
                searchActionText = babylon.translate("appConsoleSearch");
                break;
            case mdx:
                appTitle = babylon.translate("appMdxConsoleTitle");
                appTitleUC = null;
                searchAction = UxSearchSuggestionsQueryMeta.createAction(queryContext, UxSearchScope.mdx);
                searchActionText = babylon.translate("appMdxConsoleSearch");
                break;
            default:
                appTitle = babylon.translate("appConsoleTitle");
                appTitleUC = null;
                searchAction = null;
                searchActionText = null;
                break;
        }
        //  apps
        List<UxApp> apps = setupApps(queryContext, appType);
        // language
        Object localization = UxConsoleLocalization.setup(queryContext, appType);
        //  environment
        UxEnvironment environment = setupEnvironment(queryContext);
        // A fresh random UUID for every reply, passed to the client as a seed for request ids.
        String ic3_clt_req_uuid_seed = UUID.randomUUID().toString();
        UxAction ic3_clt_req_cancel = UxCancelRequestExQueryMeta.createAction(queryContext);
        UxAction ic3_clt_req_monitor = UxRequestQueryMeta.createActionForMonitor(queryContext);
        // Paging defaults shared with the table options.
        UxConsoleInitProperties properties = new UxConsoleInitProperties(
            UxTableOptions.UX_DEFAULT_PAGE_SIZE,
            UxTableOptions.UX_DEFAULT_PAGE_SIZES
        );
        return UxReply.success(new UxConsoleInitDataReplyPayload(
            ic3_clt_req_uuid_seed, ic3_clt_req_cancel, ic3_clt_req_monitor,
            consoleURL, appType, appTitle, appTitleUC, useCases,
            usersRevision, tenantName, roleName, userName, userPhoto, apps, actions,
            searchAction, searchActionText,
            localization, environment,
            properties
        ));
    }

    /**
     * Always returns the same five apps in this order; each enabled flag comes from the query
     * context except help, which is always enabled.
     */
    public static List<UxApp> setupApps(UxQueryContext queryContext, UxAppType appType) {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        List<UxApp> apps = new ArrayList<>();
        apps.add(new UxApp("admin", babylon.translate("appAdmin"), UxUrlConstants.APP_URL_ADMIN,
            queryContext.isAppAdminEnabled()));
        apps.add(new UxApp("builder", babylon.translate("appBuilder"), UxUrlConstants.APP_URL_BUILDER,
            queryContext.isAppBuilderEnabled()));
        apps.add(new UxApp("mdxConsole", babylon.translate("appMdxConsole"), UxUrlConstants.APP_URL_MDX,
            queryContext.isAppMdxIdeEnabled()));
        apps.add(new UxApp("dashboards", babylon.translate("appDashboards"), UxUrlConstants.APP_URL_DASHBOARDS,
            queryContext.isAppReportingEnabled()));
        apps.add(new UxApp("help", babylon.translate("appHelp"), UxUrlConstants.APP_URL_HELP,
            true));
        return apps;
    }

    /**
     * MDX and any other unhandled type get an empty, modifiable list.
     */
    public static List<UxUseCase> setupUseCases(UxQueryContext queryContext, UxAppType appType,
                                                @Nullable UxSchemaId schemaId) {
        List<UxUseCase> list;
        switch (appType) {
            case admin:
                list = setupAdminUseCases(queryContext);
                break;
            case builder:
                list = setupBuilderUseCases(queryContext, schemaId);
                break;
            case console:
                list = setupConsoleUseCases(queryContext);
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        return list;
    }

    // Admin

    public static List<UxUseCase> setupAdminUseCases(UxQueryContext queryContext) {
        UxUseCaseRepository repository = queryContext.getOrCreateAdminUseCaseRepository();
        // The repository's use cases are copied before sorting, so the repository's own collection
        // is not reordered.
        List<UxUseCase> useCases = new ArrayList<>(repository.getUseCases());
        useCases.sort(UxUseCase.MENU_COMPARATOR);
        return useCases;
    }

    // Builder

    public static List<UxUseCase> setupBuilderUseCases(UxQueryContext queryContext,
                                                       @Nullable UxSchemaId schemaId) {
        UxUseCaseRepository repository;
        // A schema id switches to the schema-specific builder repository; without one the general
        // builder repository is used.
        if (schemaId != null) {
            repository = queryContext.getOrCreateSchemaBuilderUseCaseRepository(schemaId);
        } else {
            repository = queryContext.getOrCreateBuilderUseCaseRepository();
        }
        List<UxUseCase> useCases = new ArrayList<>(repository.getUseCases());
        useCases.sort(UxUseCase.MENU_COMPARATOR);
        return useCases;
    }

    // Console

    private static List<UxUseCase> setupConsoleUseCases(UxQueryContext queryContext) {
        UxUseCaseRepository repository = queryContext.getOrCreateConsoleUseCaseRepository();
        // Copied and sorted with MENU_COMPARATOR, like the admin and builder lists.
        List<UxUseCase> useCases = new ArrayList<>(repository.getUseCases());
        useCases.sort(UxUseCase.MENU_COMPARATOR);
        return useCases;
    }

    // Internals

    private UxAppType setupAppType() {
        String info = pathInfo;
        if (pathInfo == null) {
            info = "";
        }
        // Logs the empty string in place of a null path.
        OlapLoggers.UX_REQUEST.debug("[UX] ConsoleInitData(" + info + ")");
        if (!info.startsWith("/console/ConsoleInitData")) {
            // Do not know
            return UxAppType.console;
        }
        // Only the text after the prefix is searched, so the prefix's own "/console/" cannot
        // match.
        info = info.substring("/console/ConsoleInitData".length());
        // Admin, builder and mdx match anywhere in the remainder. The checks run in order, so
        // admin wins when both admin and builder appear.
        if (info.contains("/console/admin")) {
            return UxAppType.admin;
        }
        if (info.contains("/console/builder")) {
            return UxAppType.builder;
        }
        // A remainder with none of the three markers falls through to console.
        if (info.contains("/console/mdx")) {
            return UxAppType.mdx;
        }
        return UxAppType.console;
    }

    @Nullable
    private UxEnvironment setupEnvironment(UxQueryContext queryContext) {
        IcCubeServerApplicationContext applicationContext = queryContext.getApplicationContext();
        IcCubeServerConfiguration configuration = applicationContext.getConfiguration();
        String envName = configuration.getEnvironmentName();
        if (CdStringUtils.isNullOrBlank(envName)) {
            return null;
        }
        String envColor = configuration.getEnvironmentColor();
        String tenantName = null;
        // The tenant name is filled only in multi-tenant mode and when the user has a tenant;
        // otherwise it stays null.
        if (queryContext.isWithMultiTenant()) {
            OlapTenant tenant = queryContext.getUserTenant();
            if (tenant != null) {
                tenantName = tenant.getName();
            }
        }
        return new UxEnvironment(envName, envColor, tenantName);
    }
}
