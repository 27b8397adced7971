/*
 * Shows the details of one stored schema definition revision as a two-column property table. The
 * query reads the revision through the service's readSchema path. It fills rows for the revision
 * file name, timestamp, bookmark, operator and operation under translated labels, and returns the
 * table as a payload. attachUseCase then adds the use case from the meta class, which carries the
 * restore, bookmark and download actions for the same revision.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.common.fs.revision.CdVFileRev;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxSchemaDefRevisionQuery extends UxSchemaBuilderQuery {

    private final String revFileName;
    /**
     * May be null when the request carries no table options; execution combines it with a default
     * set before use.
     */
    private final UxTableOptions tableOptions;

    protected UxSchemaDefRevisionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                       String revFileName, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, schemaId);
        this.revFileName = revFileName;
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Uses readSchema, whereas the restore, bookmark and download queries all go through
        // writeSchema.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            final UxBabylonService babylon = queryContext.getUxBabylonService();
            final boolean isForRestApi = queryContext.isForRestApi();
            // Combines the possibly null request options with a fresh UxTableOptions.create() set
            // before the table is built.
            final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
            final UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
            final List<UxTableRow> rows = new ArrayList<>();
            // The rows list is handed to the table before any row exists; every row below is
            // appended to that same list object.
            final UxTable table = UxTable.create(options, header, rows);
            // Passes false as the last argument, where the download query passes true;
            // getSchemaDefRevision defines what the flag means.
            final CdVFileRev revision = service.getSchemaDefRevision(lock, schema, revFileName, false);
            // Each row pairs a label translated through babylon, whose form depends on
            // isForRestApi, with a value from the revision. The revision number row shows the
            // revision's file name.
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDefRevisionNumber"), revision.getRevFileName()));
            final String lastModifiedS = revision.getLastModifiedS();
            // A missing last-modified string shows as n/a rather than null; the rows after it pass
            // their values on unchanged, null included.
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDefRevisionTimestamp"), Objects.requireNonNullElse(lastModifiedS, "n/a")));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDefRevisionBookmark"), revision.getBookmark()));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDefRevisionOperationBy"), revision.getOperationBy()));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDefRevisionOperation"), revision.getOperation()));
            return UxReply.success(new UxPropertyTableReplyPayload(table));
        });
    }

    /**
     * Attaches the use case for this revision, built from the same schemaId and revFileName the
     * query ran with.
     */
    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxSchemaDefRevisionQueryMeta.createUseCase(queryContext, schemaId, revFileName));
    }
}
