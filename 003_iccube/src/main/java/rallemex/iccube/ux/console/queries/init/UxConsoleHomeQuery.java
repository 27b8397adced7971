/*
 * Builds the console home reply, a list of entries for the admin, builder, MDX console, dashboards
 * and help apps, each pairing a translated title with an action that opens the app's URL
 * internally. Every setup method builds its action with UxActionBuilder and drops the entry when
 * build returns null, so the reply lists only the apps for which an action was produced. Entries
 * keep the order of the calls in executeQuery, and the reply is tagged with the console app type.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.init.UxAdminHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.init.UxBuilderHomeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxHomeEntry;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleQuery;
import rallemex.iccube.ux.console.usecase.UxConsoleUseCaseName;
import rallemex.iccube.ux.dashboards.UxDashboardsHomeQueryMeta;
import rallemex.iccube.ux.help.UxHelpHomeQueryMeta;
import rallemex.iccube.ux.mdx.queries.init.UxMdxConsoleHomeQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

public class UxConsoleHomeQuery extends UxConsoleQuery {
    protected UxConsoleHomeQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The entry list is filled in place by the setup methods below, so reordering these calls
        // reorders the home page.
        List<UxHomeEntry> entries = new ArrayList<>();
        setupAdmin(queryContext, entries);
        setupBuilder(queryContext, entries);
        setupMdx(queryContext, entries);
        setupDashboards(queryContext, entries);
        setupHelp(queryContext, entries);
        // An empty list is still a success when no action could be built.
        return UxReply.success(new UxHomeReplyPayload(UxAppType.console, entries));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Links the reply to the console home use case taken from the query context.
        reply.withUseCase(queryContext.getUseCase(UxConsoleUseCaseName.ConsoleHome));
    }

    /**
     * Each setup method follows the same pattern: build the action against the app's home query
     * meta and URL, then add an entry only if an action came back.
     */
    private void setupAdmin(UxQueryContext context, List<UxHomeEntry> entries) {
        UxAction action = new UxActionBuilder(context, UxAdminHomeQueryMeta.AdminHome)
            .withUrl(UxUrlConstants.APP_URL_ADMIN).withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
            .build();
        // A null action omits the admin entry entirely, and the translation is never looked up.
        if (action == null) {
            return;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        // The title is a translation key resolved by the babylon service, so the text follows the
        // request's language.
        String title = babylon.translate("homeAdmin");
        entries.add(new UxHomeEntry(title, action));
    }

    private void setupBuilder(UxQueryContext context, List<UxHomeEntry> entries) {
        UxAction action = new UxActionBuilder(context, UxBuilderHomeQueryMeta.BuilderHome)
            .withUrl(UxUrlConstants.APP_URL_BUILDER).withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
            .build();
        // The builder entry is skipped the same way when no action is built.
        if (action == null) {
            return;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        String title = babylon.translate("homeBuilder");
        entries.add(new UxHomeEntry(title, action));
    }

    private void setupMdx(UxQueryContext context, List<UxHomeEntry> entries) {
        UxAction action = new UxActionBuilder(context, UxMdxConsoleHomeQueryMeta.MdxConsoleHome)
            .withUrl(UxUrlConstants.APP_URL_MDX).withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
            .build();
        // The MDX console entry is skipped when no action is built.
        if (action == null) {
            return;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        String title = babylon.translate("homeMdx");
        entries.add(new UxHomeEntry(title, action));
    }

    private void setupDashboards(UxQueryContext context, List<UxHomeEntry> entries) {
        UxAction action = new UxActionBuilder(context, UxDashboardsHomeQueryMeta.DashboardsHome)
            .withUrl(UxUrlConstants.APP_URL_DASHBOARDS).withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
            .build();
        // The dashboards entry is skipped when no action is built.
        if (action == null) {
            return;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        String title = babylon.translate("homeDashboards");
        entries.add(new UxHomeEntry(title, action));
    }

    private void setupHelp(UxQueryContext context, List<UxHomeEntry> entries) {
        UxAction action = new UxActionBuilder(context, UxHelpHomeQueryMeta.HelpHome)
            .withUrl(UxUrlConstants.APP_URL_HELP).withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
            .build();
        // Help uses the same null check, so it is not listed unconditionally either.
        if (action == null) {
            return;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        String title = babylon.translate("homeHelp");
        entries.add(new UxHomeEntry(title, action));
    }
}
