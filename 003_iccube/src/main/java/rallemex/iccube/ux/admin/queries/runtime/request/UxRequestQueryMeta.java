/*
 * Provides the detail view of one server request. The shared Request instance turns the "uuid"
 * parameter and table options into a UxRequestQuery, and builds the query URL that carries that
 * uuid. Its static helpers build use cases and actions that point at this view. The use-case
 * builders derive the id, URL and extra title from the uuid. Their actions start with refresh and
 * gain a cancel action while the status manager reports the request as active. Authorization is
 * delegated to the Requests list meta, so anyone allowed to see the list may also open a single
 * request.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRequestQueryMeta extends UxRuntimeQueryMeta {

    /**
     * Shared instance that the static helpers below use to build URLs, actions and use cases.
     */
    public static final UxRequestQueryMeta Request = new UxRequestQueryMeta();

    public UxRequestQueryMeta() {
        super(UxConsoleConstants.QueryName.Request);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Uses the same rule as the requests list, which needs both the base check and the
        // monitoring-requests permission.
        return UxRequestsQueryMeta.Requests.isAuthorized(context);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // createUseCase and createUseCaseForPrintingJob call add on the returned list to append
        // cancel and edit-MDX actions.
        return UxArrays.asList(new UxAction[]{
                UxRefreshQueryMeta.createAction(context)
        });
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The parameter name matches the one written by createQueryUrl(String), so URLs built
        // there are read back here.
        String uuid = params.getStringParameter("uuid");
        UxTableOptions tableOptions = params.getTableOptions();

        return new UxRequestQuery(this, params.getRequestId(), uuid, tableOptions);
    }

    /**
     * Adds the uuid to the base query URL under the name that parseQuery reads.
     */
    public UxUrl createQueryUrl(String uuid) {
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    @Nullable
    public static UxAction createActionForMonitor(UxQueryContext context) {
        // The use case has only the fixed Request id, with no uuid, URL or actions, and is built
        // with false where createUseCase passes true.
        UxUseCase useCase = new UxUseCaseBuilder(context, Request)
                .withId(UxAdminUseCaseName.Request.name())
                .build(false);

        return new UxActionBuilder(context, Request)
                .withUseCase(useCase)
                .build();
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, IcCubeRequestStatus requestStatus) {
        // Delegates with a null caption and leaves the caption to UxActionBuilder.
        return createAction(context, null, requestStatus);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, @Nullable String caption, IcCubeRequestStatus requestStatus) {
        UxUseCase useCase = createUseCase(context, requestStatus.getRequestUUID(), requestStatus);

        return new UxActionBuilder(context, Request)
                .withCaption(caption)
                .withUseCase(useCase)
                .build();
    }

    /**
     * A non-null requestStatus overrides the uuid argument with its own UUID. With a null status,
     * actions stay null and only the id, caption, URL and title are set. If both arguments are
     * null, concatenation gives an id that ends in "-null".
     */
    public static UxUseCase createUseCase(UxQueryContext context, @Nullable String uuid, @Nullable IcCubeRequestStatus requestStatus) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxAction> actions = null;

        if (requestStatus != null) {
            uuid = requestStatus.getRequestUUID();
            actions = Request.createActions(context);
            IcCubeRequestStatusManager manager = context.getRequestStatusManager();

            // Cancel is offered only while the manager still holds the request as active. A
            // completed request gets refresh and any edit-MDX actions only.
            if (manager.isActive(uuid)) {
                actions.add(UxCancelRequestQueryMeta.createAction(context, uuid, 1));
            }

            List<IcCubeRequestStatus.Detail> details = requestStatus.getAllDetails();

            // Adds one edit action per MDX detail, in detail order, each carrying that detail's
            // schema and MDX text.
            for (IcCubeRequestStatus.Detail detail : details) {
                if (detail instanceof IcCubeRequestStatus.MdxDetail mdxDetail) {
                    String schema = mdxDetail.getSchema();
                    String mdx = mdxDetail.getValue();

                    actions.add(UxEditRequestMdxQueryMeta.createAction(context, schema, mdx));
                }
            }
        }

        // The uuid suffix keeps the use cases of different requests apart: uuid "abc" gives the
        // Request name followed by "-abc". The extra title places the uuid under the Requests use
        // case, with a bookmark to the same URL.
        return new UxUseCaseBuilder(context, Request)
                .withId(UxAdminUseCaseName.Request.name() + "-" + uuid)
                .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.Request.name(), new Serializable[0]))
                .withUrl(Request.createQueryUrl(uuid))
                .withExtraTitle(new UxUseCaseTitle(
                        context.getUseCase(UxAdminUseCaseName.Requests),
                        uuid,
                        UxAdminUseCaseRepository.asBookmark(Request.createQueryUrl(uuid))
                ))
                .withActions(actions)
                .build(true);
    }

    /**
     * Same as createUseCase but with only a uuid. There are no status details here, so the actions
     * are refresh plus an optional cancel and never edit-MDX.
     */
    public static UxUseCase createUseCaseForPrintingJob(UxQueryContext context, String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxAction> actions = Request.createActions(context);

        IcCubeRequestStatusManager manager = context.getRequestStatusManager();

        if (manager.isActive(uuid)) {
            actions.add(UxCancelRequestQueryMeta.createAction(context, uuid, 1));
        }

        return new UxUseCaseBuilder(context, Request)
                .withId(UxAdminUseCaseName.Request.name() + "-" + uuid)
                .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.Request.name(), new Serializable[0]))
                .withUrl(Request.createQueryUrl(uuid))
                .withExtraTitle(new UxUseCaseTitle(
                        context.getUseCase(UxAdminUseCaseName.Requests),
                        uuid,
                        UxAdminUseCaseRepository.asBookmark(Request.createQueryUrl(uuid))
                ))
                .withActions(actions)
                .build(true);
    }

}
