/*
 * Returns a builder schema's stored definition as a downloadable attachment. It fetches the
 * schema's short info from the persistent service and uses its definition text as the content. The
 * attachment is named after the schema's file, and its MIME type is chosen from that name's
 * extension.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDownloadSchemaDefFileQuery extends UxSchemaBuilderQuery {
    protected UxDownloadSchemaDefFileQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        OlapSchemaFactoryInfo schema = service.getSchemaShortInfo(schemaId, true);
        // The content comes from the schema info, not from reading schema.getFile(); the file is
        // used only to derive the attachment name.
        String content = schema.getDefContent();

        UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(queryContext, true, schema.getFile());
        // The MIME type is resolved from the file name's extension by the query context.
        String mimeType = queryContext.getMimeTypeByExtension(schemaFile.getName());
        // The definition string is wrapped directly, so no file stream is opened to build the
        // reply.
        UxFileWrapper wrapper = UxFileWrapper.forString(schemaFile.getName(), content, mimeType);

        return new UxAttachmentReply(wrapper, null);
    }
}
