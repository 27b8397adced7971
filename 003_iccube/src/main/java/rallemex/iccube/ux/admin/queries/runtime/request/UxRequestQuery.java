/*
 * Builds a property/value table describing one request identified by uuid. executeQuery looks up
 * the request status, replies with a REQUEST_UNKNOWN error when it is absent, and otherwise
 * appends rows in a fixed order: identity, optional GVI data, type, schema, user, print-job links,
 * state, progress, timing, details and errors. Row labels are translated, and for REST API callers
 * the state is the raw enum name. The status found is kept in a field so that attachUseCase can
 * build the reply's use case from it. attachUseCase therefore sees null until executeQuery has
 * run.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeActiveRequestManager;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRequestQuery extends UxAdminQuery {

    /**
     * May be null; it is passed unchanged to the status lookup and to the use-case builder.
     */
    @Nullable
    private final String uuid;
    /**
     * Caller-supplied table options; they may be null and are merged with the defaults before use.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    /**
     * Set by executeQuery and read later by attachUseCase; it stays null when the request is
     * unknown.
     */
    @Nullable
    private IcCubeRequestStatus requestStatus;


    protected UxRequestQuery(
            final UxQueryMeta meta,
            OlapRequestId requestId,
            @Nullable final String uuid,
            @Nullable final UxTableOptions tableOptions
    ) {
        super(meta, requestId);
        this.uuid = uuid;
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();

        // A missing status ends the query with an error whose single argument is the uuid that was
        // requested.
        requestStatus = manager.getRequestStatus(uuid);
        if (requestStatus == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.REQUEST_UNKNOWN, new Serializable[]{uuid}));
        }

        UxBabylonService babylon = queryContext.getUxBabylonService();
        // This flag is passed to every label translation and also decides between the localized
        // state and the raw state name.
        final boolean isForRestApi = queryContext.isForRestApi();

        // Combines the caller's options, which may be null, with a fresh default option set.
        final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
        final UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
        List<UxTableRow> rows = new ArrayList<>();
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "uuid"), requestStatus.getRequestUUID()));

        IcCubeActiveRequestManager.GviInfo info = requestStatus.getGviInfo();
        // GVI rows appear only when GVI information exists. A null scope is shown as "<null>" and
        // a null widget uid as "n/a".
        if (info != null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviTimestamp"), String.valueOf(info.getTimestamp())));
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviWindowUid"), info.getWindowUid()));

            String scope = info.getRequestScope();
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviRequestScope"), scope != null ? scope : "<null>"));
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviWidgetUid"), info.getWidgetUid() != null ? info.getWidgetUid() : "n/a"));
        }

        // Fetched here but added further down, after the status row; a null result becomes an
        // empty value.
        String progressInformation = requestStatus.getLocalizedProgressInformation(queryContext.getOlapBabylonService());
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "type"), requestStatus.getRequestUserFriendlyTypeName()));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schema"), requestStatus.getSchemaEx()));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "user"), requestStatus.getUserName()));

        String printingJob = requestStatus.getPrintingJob();
        if (printingJob != null) {
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "printJob"), printingJob));
        }

        String fromPrintingJob = requestStatus.getFromPrintingJob();
        if (fromPrintingJob != null) {
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "printJobFrom"), fromPrintingJob));
        }

        // The lookup receives printingJob as it is, null included. A null list adds no rows;
        // otherwise each active request adds a row such as "uuid : type name".
        List<IcCubeRequestStatus> requests = manager.getActiveDependentRequestStatus(printingJob);
        if (requests != null) {
            for (IcCubeRequestStatus request : requests) {
                rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "printJobActiveRequest"),
                        request.getRequestUUID() + " : " + request.getRequestUserFriendlyTypeName()));
            }
        }

        String localizedState;
        if (!isForRestApi) {
            localizedState = requestStatus.getLocalizedState(queryContext.getOlapBabylonService());
        } else {
            // REST API callers get the enum name, such as COMPLETED_ON_ERROR, instead of localized
            // text.
            localizedState = requestStatus.getState().name();
        }

        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "status"), localizedState).withStyle(UxRequestsQuery.getStyleLevel(requestStatus)));
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "progress"), progressInformation == null ? "" : progressInformation));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "startTime"), requestStatus.getStartDateServerTimeForRequest()));

        Date completionDate = requestStatus.getCompletionDate();
        // End time and duration appear only for requests with a completion date; the duration is
        // formatted in the UX locale from the elapsed milliseconds.
        if (completionDate != null) {
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "endTime"), requestStatus.getCompletionDateServerTimeFoRequest()));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "duration"), CdTimeUtils.formatMillis(babylon.getLocale(), requestStatus.getElapsedTimeMs())));
        }

        List<IcCubeRequestStatus.Detail> details = requestStatus.getAllDetails(10);
        // Detail rows use each detail's own name as the label, without translation.
        for (IcCubeRequestStatus.Detail detail : details) {
            rows.add(UxTableRow.createAsPreValue(detail.getName(), detail.getValue()));
        }

        List<CdError> backupErrors = manager.getBackupErrors(requestStatus.getRequestUUID());
        // An empty list adds no row. Otherwise every message is followed by a newline, so errors
        // "A" and "B" give "A\nB\n" in a single ERROR-styled row.
        if (!backupErrors.isEmpty()) {
            String rawValue = "";
            for (CdError error : backupErrors) {
                rawValue += error.asMessage(queryContext.getOlapBabylonService()) + "\n";
            }

            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupError"), rawValue).withStyle(UxStyleLevel.ERROR));
        }

        List<IcCubeRequestStatus.Detail> tableProcessingDetails = requestStatus.getTableProcessingDetails();
        for (IcCubeRequestStatus.Detail detail : tableProcessingDetails) {
            rows.add(UxTableRow.createAsPreValue(detail.getName(), detail.getValue()));
        }

        // Request errors are gathered the same way as backup errors and are shown last.
        List<CdError> errors = manager.getErrors(requestStatus.getRequestUUID());
        if (!errors.isEmpty()) {
            String rawValue = "";
            for (CdError error : errors) {
                rawValue += error.asMessage(queryContext.getOlapBabylonService()) + "\n";
            }

            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "error"), rawValue).withStyle(UxStyleLevel.ERROR));
        }

        UxTable table = UxTable.create(options, header, rows);
        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        // Uses the status stored by executeQuery, which lets the use case reflect the same
        // snapshot that the table shows.
        reply.withUseCase(UxRequestQueryMeta.createUseCase(queryContext, uuid, requestStatus));
    }

}
