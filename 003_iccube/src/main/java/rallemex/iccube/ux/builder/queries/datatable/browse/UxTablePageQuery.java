/*
 * Reads one further page of a table or data view identified by UUID, for the paging action that
 * UxTableBrowseQuery.browse creates. Inside a read of a schema clone it looks the UUID up first
 * among data tables, then among data views, and browses the match with
 * UxTableBrowseQuery.browseTablePage.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableBrowseReply;

public class UxTablePageQuery extends UxSchemaBuilderQuery {

    private final String tableUUID;
    private final boolean convertValues;
    private final int pageSize;
    private final int pageNumber;

    public UxTablePageQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                            String tableUUID, boolean convertValues, int pageSize, int pageNumber) {
        super(meta, requestId, schemaId);
        this.tableUUID = tableUUID;
        this.convertValues = convertValues;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // A blank UUID skips the schema read and replies with an empty default page wrapped in a
        // UxTableBrowseReply without a paging action.
        if (CdStringUtils.isNullOrBlank(this.tableUUID)) {
            return UxReply.actionSuccess(new UxTableBrowseReply(null, new UxTablePage()));
        }

        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
            IOlapBuilderTabularDataDef data = null;
            UxBuilderTableReference table = schema.getDataTableByUUID(lock, tableUUID);
            if (table != null) {
                // The data source from the lookup is set on the table before browsing, as the
                // table reference carries the two separately.
                table.table.setDataSource(table.dataSource);
                data = table.table;
            }
            // Only when no table matches is the UUID tried as a view, so a table wins if both
            // share it.
            if (data == null) {
                data = schema.getDataViewByUUID(lock, tableUUID);
            }

            UxTablePage page;
            if (data != null) {
                page = UxTableBrowseQuery.browseTablePage(queryContext, lock, schema, data, convertValues, pageSize, pageNumber);
            }
            else {
                // An unknown UUID yields an empty default page rather than an error; found or not,
                // the page is replied directly, not wrapped in a UxTableBrowseReply.
                page = new UxTablePage();
            }

            return UxReply.actionSuccess(page);
        });
    }
}
