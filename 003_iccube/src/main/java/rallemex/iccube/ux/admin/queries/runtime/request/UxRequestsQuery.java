/*
 * Builds the requests table. It fetches active requests for the caller's client UUID and all
 * completed requests from the status manager, and runs both lists through the same free-text
 * searcher and filter definitions. Active rows come before completed ones. Table options the
 * client did not send are filled from first-page defaults sized to the filtered total. Each row
 * keeps its IcCubeRequestStatus as row data. After UxTable.create, setupRowUseCase reads that data
 * back to attach a per-request use case from UxRequestQueryMeta.createUseCase.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.status.IcCubeRequestState;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRequestsQuery extends UxAdminQuery {

    /**
     * Null when the client sent no options; executeQuery completes it with defaults through
     * extendWithMissings.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    protected UxRequestsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // The column order must match the order in which createRow adds cells: eight headers for
        // eight cells.
        UxTableHeaders header = UxTableHeaders.create(babylon,
                "schema",
                "type",
                "status",
                "duration",
                "startTime",
                "endTime",
                "user",
                "progress"
        );

        // Each filter maps a status to the value it is matched against. "state" reduces the
        // detailed state to ACTIVE or COMPLETED through UxRequestState.from, while "status" uses
        // the full IcCubeRequestState. The names "state" and "kind" are the ones that
        // UxRequestsQueryMeta puts in its filter URLs.
        UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<IcCubeRequestStatus>(
                    "state",
                    babylon.translate("filterRequestState"),
                    UxEnumFilterType.create(babylon, UxRequestState.class),
                    requestStatus -> UxRequestState.from(requestStatus.getState())
            ),
            new UxFilterMeta<>(
                    "kind",
                    babylon.translate("filterRequestKind"),
                    UxEnumFilterType.create(babylon, IcCubeRequestKind.class),
                    IcCubeRequestStatus::getRequestKind
            ),
            new UxFilterMeta<>(
                    "mdx",
                    babylon.translate("filterRequestMDX"),
                    IcCubeRequestStatus::getMdx
            ),
            new UxFilterMeta<>(
                    "schema",
                    babylon.translate("filterRequestSchema"),
                    IcCubeRequestStatus::getSchema
            ),
            new UxFilterMeta<>(
                    "status",
                    babylon.translate("filterRequestStatus"),
                    UxEnumFilterType.create(babylon, IcCubeRequestState.class),
                    IcCubeRequestStatus::getState
            ),
            new UxFilterMeta<>(
                    "user",
                    babylon.translate("filterRequestUser"),
                    IcCubeRequestStatus::getUserName
            )
        );

        // Free-text search looks only at schema, user name and the friendly type name. MDX text is
        // reached through the "mdx" filter instead.
        UxTableRowSearcher searcher = new UxTableRowSearcher<IcCubeRequestStatus>() {
            @Override
            public boolean isAccepting(IcCubeRequestStatus row, String searchText) {
                return isContaining(
                        searchText,
                        row.getSchema(),
                        row.getUserName(),
                        row.getRequestUserFriendlyTypeName()
                );
            }
        };

        IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();
        // Active requests are fetched for this request's client UUID, while the completed list
        // below has no such argument.
        List<IcCubeRequestStatus> activeRequests = filter(
                tableOptions, searcher, filterMetas, manager.getAllSortedActiveRequestStatus(getRequestId().getClientUUID())
        );
        List<IcCubeRequestStatus> completedRequests = filter(
                tableOptions, searcher, filterMetas, manager.getAllSortedCompletedRequestStatus()
        );

        // Counts rows after filtering; for example, 3 matching active and 7 matching completed
        // requests give 10.
        int totalRowCount = activeRequests.size() + completedRequests.size();

        // Options the client sent take precedence; only the missing ones come from the first-page
        // defaults built for totalRowCount.
        UxTableOptions options = UxTableOptions.extendWithMissings(
                tableOptions,
                UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount)
        );

        List<UxTableRow> rows = new ArrayList<>();

        // Active rows are added first, then completed rows, each in the order the manager's sorted
        // lists return.
        for (IcCubeRequestStatus activeRequest : activeRequests) {
            rows.add(
                    createRow(queryContext, activeRequest)
            );
        }

        for (IcCubeRequestStatus completedRequest : completedRequests) {
            rows.add(
                    createRow(queryContext, completedRequest)
            );
        }

        UxTable table = UxTable.create(options, header, rows);

        // Use cases are attached to the rows the table returns, not to the list built above; the
        // null check covers a table with no rows.
        List<UxTableRow> actualRows = table.getRows();

        if (actualRows != null) {
            for (UxTableRow actualRow : actualRows) {
                setupRowUseCase(queryContext, actualRow);
            }
        }

        UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
        return UxReply.success(
                new UxTableWithUseCasesReplyPayload(tableMeta, table)
        );
    }

    private static UxTableRow createRow(UxQueryContext context, IcCubeRequestStatus status) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Stays null, so the type cell gets no use case; the row-level use case is set later in
        // setupRowUseCase.
        UxUseCase useCase = null;
        long elapsedTimeMs = status.getElapsedTimeMs();
        String progress = status.getLocalizedProgressInformation(context.getOlapBabylonService());
        UxStyleLevel styleLevel = getStyleLevel(status);

        List<UxTableCell> cells = new ArrayList<>();

        cells.add(new UxTableCell(status.getSchema()));
        cells.add(new UxTableCell(status.getRequestUserFriendlyTypeName(), useCase));
        // Each cell pairs display text with a raw value: the status cell shows the translated enum
        // name and keeps the enum itself.
        cells.add(new UxTableCell(babylon.translateEnum(IcCubeRequestState.class, status.getState().name())).withValue_(status.getState()));
        // An elapsed time of -1 shows no text, but -1 is still kept as the cell value.
        cells.add(new UxTableCell(elapsedTimeMs != -1 ? CdTimeUtils.formatMillis(babylon.getLocale(), elapsedTimeMs) : null)
                .withValue_(elapsedTimeMs));
        cells.add(new UxTableCell(status.getStartDateServerTimeForRequest()).withValue_(status.getStartDate()));
        cells.add(new UxTableCell(status.getCompletionDateServerTimeFoRequest()).withValue_(status.getCompletionDate()));
        cells.add(new UxTableCell(status.getUserName()));
        cells.add(new UxTableCell(progress));

        // The row tooltip is the first MDX detail, possibly truncated, or null when the request
        // has none.
        String mdx = setupMdxDetails(status);

        UxTableRow row = new UxTableRow(cells)
                .withStyle(styleLevel)
                .withTooltip(mdx);

        // setupRowUseCase casts this data back to IcCubeRequestStatus, so every row must carry its
        // status.
        row.setData(status);

        return row;
    }

    @Nullable
    private static String setupMdxDetails(IcCubeRequestStatus status) {
        List<IcCubeRequestStatus.Detail> details = status.getAllDetails();

        for (IcCubeRequestStatus.Detail detail : details) {
            if (detail instanceof IcCubeRequestStatus.MdxDetail mdxDetail) {
                String mdx = mdxDetail.getValue();

                int maxSize = 8192;

                if (mdx.length() > maxSize) {
                    StringBuilder sb = new StringBuilder(mdx.substring(0, maxSize)).append(" ...");

                    return sb.toString();
                }

                return mdx;
            }
        }

        return null;
    }

    private static void setupRowUseCase(UxQueryContext context, UxTableRow row) {
        // The cast relies on createRow having stored the status as the row data.
        IcCubeRequestStatus status = (IcCubeRequestStatus) row.getData();
        UxUseCase useCase = UxRequestQueryMeta.createUseCase(context, status.getRequestUUID(), status);

        row.setUseCase(useCase);
    }

    /**
     * Both error completions map to ERROR and a cancelled completion to CANCELLED. Received,
     * processing and cancelling states count as ONGOING, and every other state falls to INFO.
     */
    public static UxStyleLevel getStyleLevel(IcCubeRequestStatus status) {
        switch (status.getState()) {
            case COMPLETED_ON_ERROR:
            case COMPLETED_ON_MDX_ERROR:
                return UxStyleLevel.ERROR;
            case COMPLETED_ON_CANCELLED:
                return UxStyleLevel.CANCELLED;
            case RECEIVED:
            case PROCESSING_STARTED:
            case PROCESSING_TASKS:
            case CANCELLING:
                return UxStyleLevel.ONGOING;
            default:
                return UxStyleLevel.INFO;
        }
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply as a whole is tied to the Requests list use case, apart from the per-row use
        // cases.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Requests));
    }

}
