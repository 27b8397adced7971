/*
 * Produces a two-column report that describes the contents of one tabular data definition, chosen
 * either by table path name or by view name. The query path reads a clone of the persistent
 * schema, resolves the tabular data through the lock and schema the service supplies, and passes
 * it to analyse. analyse runs the cruncher with the stored configuration and turns its flat and
 * hierarchical reports into rows. The static helpers append to one shared row list in call order,
 * so the table reads top to bottom as distinct-value statistics, alias relations, then
 * parent-child relations.
 */
package rallemex.iccube.ux.builder.queries.datatable.analyse;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder2.cruncher.UxCruncher;
import rallemex.iccube.builder2.cruncher.UxCruncherConfiguration;
import rallemex.iccube.builder2.cruncher.UxCruncherFlatReport;
import rallemex.iccube.builder2.cruncher.UxCruncherHierarchicalReport;
import rallemex.iccube.builder2.cruncher.UxCruncherResult;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeader;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxTableAnalyseQuery extends UxSchemaBuilderQuery {
	/**
	 * Each constructor sets exactly one of tableName and viewName and leaves the other null; the
	 * query path relies on this to know which lookup to use.
	 */
	@Nullable private final UxBuilderTablePathName tableName;
	@Nullable private final String viewName;
	private final UxCruncherConfiguration configuration;

	public UxTableAnalyseQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderTablePathName tableName, UxCruncherConfiguration configuration) {
		super(meta, requestId, schemaId);
		this.tableName = tableName;
		this.viewName = null;
		this.configuration = configuration;
	}

	public UxTableAnalyseQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String viewName, UxCruncherConfiguration configuration) {
		super(meta, requestId, schemaId);
		this.tableName = null;
		this.viewName = viewName;
		this.configuration = configuration;
	}

	@Override protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		// With no table and no non-blank view name, an empty table is returned at once and the
		// schema service is never called.
		if (tableName == null && CdStringUtils.isNullOrBlank(viewName)) {
			return UxReply.success(new UxTableReplyPayload(UxTable.empty()));
		}

		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
		// Lookup and analysis both run inside the callback, so schema.getDefinition(lock) inside
		// analyse receives the lock the service handed over.
		return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
			IOlapBuilderTabularDataDef data = getTabularData(lock, schema, tableName, viewName);
			// A missing table or view produces a not-found reply instead of an analysis.
			if (data == null) {
				return replyTabularDataNotFound(queryContext, tableName, viewName);
			}
			return analyse(queryContext, lock, schema, data, configuration);
		});
	}

	/**
	 * Public and static, so callers that already hold a lock, a schema and resolved data can build
	 * the same reply; the first column holds labels or column names and the second holds messages.
	 */
	public static UxReply analyse(UxQueryContext queryContext, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef data, UxCruncherConfiguration configuration) {
		List<UxTableRow> rows = new ArrayList<>();
		UxTableHeader header = new UxTableHeader("First", "What");
		UxTableHeader header2 = new UxTableHeader("Second", "Message");
		UxTableHeaders headers = new UxTableHeaders(header, header2);

		UxCruncherResult result = UxCruncher.crunchTable(queryContext.getOlapEngineRequestContext(), queryContext.getBuilderSnapshot(), schema.getDefinition(lock), data, configuration);
		// A null cruncher result still gives a one-row table reading Row Count 0 rather than an
		// empty table.
		if (result == null) {
			rows.add(new UxTableRow(Arrays.asList(new UxTableCell("Row Count"), new UxTableCell(Integer.toString(0)))));
		} else {
			// addSpace records whether an earlier section wrote rows, so the next section header
			// is preceded by a blank separator row.
			boolean addSpace = false;
			// Each section is emitted only when its report is non-null, so the table may hold
			// distinct values, relations, both, or no rows at all.
			UxCruncherFlatReport distincts = result.distincts;
			if (distincts != null) {
				rows.add(new UxTableRow(Arrays.asList(new UxTableCell("Distinct Values"), new UxTableCell(distincts.getRowCount() + " rows"))));
				addCellContentAnalysis(rows, distincts);
				addSpace = true;
			}
			UxCruncherHierarchicalReport relations = result.relations;
			if (relations != null) {
				addHeader(rows, "Alias - One to One Relations (e.g. a key/id with a name) ", addSpace);
				addOneToOneRelations(rows, relations);
				addSpace = true;

				// addSpace was set just above, so the parent-child header always follows a blank
				// row.
				addHeader(rows, "Potential Parent Child Relations (e.g. country and city, year and month)", addSpace);
				addParentChildRelations(rows, relations);
			}
		}

		UxTable resTable = UxTable.create(headers, rows);

		UxResultDockName dockName = new UxResultDockName(UxResultDockType.TABLE_ANALYSE, data.getId(), data.getName());
		return UxReply.actionSuccess(resTable, dockName);
	}

	/**
	 * Writes an optional blank row, then the title in the first cell with an empty second cell.
	 */
	public static void addHeader(List<UxTableRow> rows, String title, boolean addSpace) {
		if (addSpace) {
			rows.add(new UxTableRow(Arrays.asList(new UxTableCell(""), new UxTableCell(""))));
		}
		rows.add(new UxTableRow(Arrays.asList(new UxTableCell(title), new UxTableCell(""))));
	}

	public static void addCellContentAnalysis(List<UxTableRow> rows, UxCruncherFlatReport flatReport) {
		// Up to 15 top values per column, keyed by column definition.
		Map<IOlapBuilderDataColumnDef, Comparable[]> columnsWithTop15Values = flatReport.getTopValues(15, true);
		ArrayList<IOlapBuilderDataColumnDef> sortedCols = new ArrayList<>(columnsWithTop15Values.keySet());
		// Columns are ordered by ascending unique-value count, so low-cardinality columns come
		// first; List.sort is stable, so ties keep the key set's order.
		sortedCols.sort(Comparator.comparingInt(flatReport::getExistingCountUnique));

		sortedCols.forEach(col -> {
			Comparable[] values = columnsWithTop15Values.get(col);
			int nullValuesCount = flatReport.getExistingCount(col, null);
			int emptyValuesCount = flatReport.getExistingCount(col, "");
			// Null and empty-string counts appear only when non-zero; for example 40 unique
			// values, 2 nulls, no empty strings and top values a (10), b (5) give "40 distinct
			// values : null (2), a (10), b (5)".
			String nullMessage = nullValuesCount == 0 ? "" : ("null (" + nullValuesCount + "), ");
			nullMessage = nullMessage + (emptyValuesCount == 0 ? "" : ("'' (" + emptyValuesCount + "), "));
			StringBuilder value = new StringBuilder(flatReport.getExistingCountUnique(col) + " distinct values : " + nullMessage);

			for (int i = 0; i < values.length; i++) {
				Comparable val = values[i];
				int count = flatReport.getExistingCount(col, val);
				// A comma goes before every value except the first, so the message has no leading
				// separator.
				value.append(i == 0 ? "" : ", ").append(val).append(" (").append(count).append(")");
			}
			rows.add(new UxTableRow(Arrays.asList(new UxTableCell(col.getName()), new UxTableCell(value))));
		});
	}

	public static void addParentChildRelations(List<UxTableRow> rows, UxCruncherHierarchicalReport hierReport) {
		if (hierReport.getParentChild().isEmpty()) {
			rows.add(new UxTableRow(Arrays.asList(new UxTableCell("No ParentChild"), new UxTableCell(""))));
		} else {
			// Each pair becomes one row with the name of fst in the first cell and the name of snd
			// in the second.
			hierReport.getParentChild().forEach(parentChild -> {
				rows.add(new UxTableRow(Arrays.asList(new UxTableCell(parentChild.fst.getName()), new UxTableCell(parentChild.snd.getName()))));
			});
		}
	}

	public static void addOneToOneRelations(List<UxTableRow> rows, UxCruncherHierarchicalReport hierReport) {
		if (hierReport.getAliasColumn().isEmpty()) {
			rows.add(new UxTableRow(Arrays.asList(new UxTableCell("No Alias"), new UxTableCell(""))));
		} else {
			// Each alias entry is shown through its toString in the second cell, under the fixed
			// label Alias.
			hierReport.getAliasColumn().forEach(aliasCols -> {
				rows.add(new UxTableRow(Arrays.asList(new UxTableCell("Alias"), new UxTableCell(aliasCols.toString()))));
			});
		}
	}
}
