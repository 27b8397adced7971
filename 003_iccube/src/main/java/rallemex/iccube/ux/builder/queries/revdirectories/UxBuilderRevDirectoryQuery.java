/*
 * Shows one revision directory as a two-column property table, or a message when the service finds
 * no directory for the requested path. The relative path comes from the request, and the service
 * lookup decides which of the two payloads is built. In both cases the reply's use case is the
 * single-directory one for the same path, which also carries the restore action.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxMessageReplyPayload;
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

import org.jetbrains.annotations.Nullable;

public class UxBuilderRevDirectoryQuery extends UxBuilderQuery {

    @Nullable
    private final UxTableOptions tableOptions;
    private final String relPath;

    protected UxBuilderRevDirectoryQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, String relPath) {
        super(meta, requestId);

        this.tableOptions = tableOptions;
        this.relPath = relPath;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // The REST API flag is passed to translate_ so the property labels depend on the kind of
        // caller.
        boolean isForRestApi = queryContext.isForRestApi();
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // A null result from the service selects the message branch at the end of the method.
        CdVFileRevFolder revDirectory = service.getRevDirectory(relPath);

        if (revDirectory != null) {
            UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                    UxTableOptions.create());
            UxTableHeaders header = UxTableHeaders.create(
                    babylon,
                    "property",
                    "value");
            List<UxTableRow> rows = new ArrayList<>();
            // The table is created before the rows exist; the rows list passed in here is the one
            // filled by the two additions below.
            UxTable table = UxTable.create(
                    options,
                    header,
                    rows);

            // Builder revision directory
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "builderRevDirectory"), relPath));
            // Builder revision directory schema name
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "builderRevDirectorySchemaName"), revDirectory.getInfo()));

            return UxReply.success(new UxPropertyTableReplyPayload(table));
        }

        // A missing directory still yields a success reply, carrying a translated message instead
        // of a table.
        return UxReply.success(new UxMessageReplyPayload(babylon.translate("builderRevDirectoryMissing")));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Attached in both branches, so even the missing-directory message offers refresh and
        // restore for the requested path.
        reply
                .withUseCase(UxBuilderRevDirectoryQueryMeta.createUseCase(queryContext, relPath));
    }

}
