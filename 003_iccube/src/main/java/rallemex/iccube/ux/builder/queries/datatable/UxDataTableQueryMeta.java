/*
 * Describes the data-table query: it parses the tableName parameter into a UxDataTableQuery,
 * builds the query URL, and puts together the table's use case with its actions. createUseCase
 * starts from the meta's action list, to which doCreateActions adds nothing. It then appends
 * browse, analyse, refresh, an optional switch, XLS and CSV export, process, duplicate and delete
 * actions in that order. Finally it wraps them with an id, the uuid, the URL and a title that
 * links to the schema's data-tables use case.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableCSVQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableXLSQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.process.UxProcessTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.switch_.UxSwitchTableQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataTableQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by createUseCase for its action list, its URL and the use case builder.
     */
    public static final UxDataTableQueryMeta DataTable = new UxDataTableQueryMeta();

    protected UxDataTableQueryMeta() {
        super(UxConsoleConstants.QueryName.DataTable);
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // No schema-level actions are added; the table-specific ones are appended in
        // createUseCase.
        return UxArrays.asList();
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The table is required and is parsed as a path name; createQueryUrl writes it back under
        // the same "tableName" key with asUrlParam.
        UxBuilderTablePathName tableName = params.getExistingTableNameParameter("tableName");
        return new UxDataTableQuery(this, params.getRequestId(), schemaId, tableName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderTablePathName tableName) {
        return createQueryUrl(schemaId).addParam("tableName", tableName.asUrlParam());
    }

    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, @Nullable String schemaName, @Nullable String uuid, UxBuilderTablePathName tableName) {
        // Actions are appended to this list below, so createActions has to return a list that can
        // be changed.
        List<UxAction> actions = DataTable.createActions(context, schemaId);
        // When the query recorded no schema name, the name from the schema id is used instead.
        schemaName = schemaName != null ? schemaName : schemaId.schemaName;
        actions.add(UxTableBrowseQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxTableAnalyseQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxRefreshDataTableQueryMeta.createAction(context, schemaId, tableName));
        // The switch action needs both the schema name and the table's uuid. Without a uuid, for
        // example when the table was not found, this action is left out and the list is one entry
        // shorter.
        if (schemaName != null && uuid != null) {
            actions.add(UxSwitchTableQueryMeta.createAction(context, schemaId, schemaName, uuid));
        }

        actions.add(UxExportTableXLSQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxExportTableCSVQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxProcessTableQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxDuplicateTableQueryMeta.createActionForTable(context, schemaId, tableName));
        actions.add(UxDeleteDataTableQueryMeta.createAction(context, schemaId, tableName));

        // The same URL serves as the use case URL and as the source of the title's bookmark below.
        UxUrl url = DataTable.createQueryUrl(schemaId, tableName);

        // The id joins the DataTable use case name with the table's URL form. The extra title
        // links back to the schema's DataTables use case and uses the table name as its caption.
        return new UxUseCaseBuilder(context, DataTable, schemaId)
            .withId(UxBuilderUseCaseName.DataTable, tableName.asUrlParam())
            .withUUID(uuid)
            .withUrl(url)
            .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxBuilderUseCaseName.DataTables, schemaId), tableName.asUrlParam(), tableName.getTableName(), UxAdminUseCaseRepository.asBookmark(url)))
            .withActions(actions)
            .build(true);
    }
}
