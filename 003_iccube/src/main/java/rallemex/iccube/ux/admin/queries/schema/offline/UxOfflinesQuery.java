/*
 * Builds the admin table that lists offline schema snapshots. executeQuery asks the engine for all
 * snapshots, grouped by schema factory file, and pairs each one with its file's schema info in a
 * UxOffline. It drops entries that the search text or the column filters reject, then sorts the
 * rest by group, schema name and snapshot name. createRow turns each entry into a four-cell row.
 * The reply holds the table and the filter metadata, and attachUseCase adds the Offlines use case.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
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
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Gets {@link UxOffline}s.
 *
 */
public class UxOfflinesQuery extends UxAbstractSchemaQuery {

	protected UxOfflinesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
		super(meta, requestId, tableOptions);
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		UxBabylonService babylon = queryContext.getUxBabylonService();

		// prepare table
		UxTableHeaders header = UxTableHeaders.create(babylon, "group", "schema", "timestamp", "name");

		// prepare filters
		UxFilterMetas filterMetas = new UxFilterMetas(//
				new UxFilterMeta<UxOffline>("group", babylon.translate("filterSchemaGroup"), UxOffline::getSchemaGroup), //
				new UxFilterMeta<UxOffline>("schema", babylon.translate("filterSchemaName"), UxOffline::getSchemaName), //
				new UxFilterMeta<UxOffline>("name", babylon.translate("filterSnapshotName"), UxOffline::getName) //
		);

		// prepare row searcher
		UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<UxOffline>() {
			@Override
			public boolean isAccepting(UxOffline row, String searchText) {
				// Free-text search is checked against the schema name and group only; the snapshot
				// name is not passed in.
				return isContaining(searchText, row.getSchemaName(), row.getSchemaGroup());
			}
		});

		// prepare row filters
		UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);

		// prepare filtered schemas
		List<UxOffline> offlines = new ArrayList<>();

		// retrieve all snapshots
		OlapEngineComponent engine = queryContext.getOlapEngineComponent();
		Map<File, List<OlapSnapshotFile>> snapshots;
		// A failure to list snapshots ends the query with a SNAPSHOT_RETRIEVAL_ERROR reply rather
		// than a partial table.
		try {
			snapshots = engine.getAllOfflineSnapshots(queryContext.asRuntimeContext());
		} catch (IOException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] could not retrieve the schema snapshots", ex);
			return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_RETRIEVAL_ERROR));
		}
		// A null map is handled like an empty one and gives a table with no rows.
		if (snapshots != null) {
			for (Map.Entry<File, List<OlapSnapshotFile>> entry : snapshots.entrySet()) {
				File schemaFactoryFile = entry.getKey();
				// Schema info is looked up once per factory file and shared by every snapshot of
				// that file.
				OlapSchemaFactoryInfo schemaInfo = engine
						.getSchemaFactoryInfo(queryContext.asRuntimeContext(), schemaFactoryFile);
				List<OlapSnapshotFile> schemaSnapshots = entry.getValue();
				for (OlapSnapshotFile schemaSnapshot : schemaSnapshots) {
					UxOffline offline = new UxOffline(schemaInfo, schemaSnapshot);

					// filter
					if ((rowSearcher != null && !rowSearcher.isAccepting(offline)) ||
							(rowFilters != null && !rowFilters.isAccepting(offline))) {
						continue;
					}

					offlines.add(offline);
				}
			}
		}

		// sort
		offlines.sort((o1, o2) -> {
			String o1_group = CdStringUtils.isNotNullAndNotBlank(o1.getSchemaGroup()) ? o1.getSchemaGroup() : "\uffff";
			String o2_group = CdStringUtils.isNotNullAndNotBlank(o2.getSchemaGroup()) ? o2.getSchemaGroup() : "\uffff";
			int cmp = o1_group.compareTo(o2_group);
			if (cmp == 0) {
				// Within the same group, ties are broken by schema name and then by snapshot name.
				int cmp_ = o1.getSchemaName().compareTo(o2.getSchemaName());
				if (cmp_ == 0) {
					return o1.getName().compareTo(o2.getName());
				}
				return cmp_;
			}
			return cmp;
		});
		// The count is taken after filtering, so it is the number of matching rows, not the number
		// of snapshots on disk.
		int totalRowCount = offlines.size();

		// generate all rows
		UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
				UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount));
		List<UxTableRow> rows = new ArrayList<>();
		for (UxOffline offline : offlines) {
			rows.add(createRow(queryContext, offline));
		}

		// prepare table
		UxTable table = UxTable.create(options, header, rows);
		UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);

		// reply
		return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
	}

	/**
	 * Builds one row in header order. The schema cell carries a use case keyed by snapshot name.
	 * The timestamp cell shows a date caption and keeps the timestamp as its value, and both are
	 * derived from the snapshot name.
	 */
	private static UxTableRow createRow(UxQueryContext context, UxOffline schema) {
		UxBabylonService babylon = context.getUxBabylonService();

		// create cells
		List<UxTableCell> cells = new ArrayList<>();
		cells.add(new UxTableCell(schema.getSchemaGroup()));
		UxUseCase useCase = UxOfflineInfoQueryMeta.createUseCase(context, schema.getName());
		cells.add(new UxTableCell(schema.getSchemaName(), useCase));
		cells.add(new UxTableCell(offlineCaptionAsDate(babylon, schema.getName()))
				.withValue_(offlineTimestamp(schema.getName())));
		cells.add(new UxTableCell(schema.getName()));

		// prepare style
		UxStyleLevel style = CdStringUtils.isNullOrBlank(schema.getSchemaName()) ? UxStyleLevel.ERROR : null;
		String tooltip = (style == UxStyleLevel.ERROR) ?
				context.getUxBabylonService().translate("offlineSnapshotSchemaFactoryMissing") : null;

		// create row
		return new UxTableRow(cells).withStyle(style).withTooltip(tooltip);
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Offlines));
	}

}
