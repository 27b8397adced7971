/*
 * Returns the raw definition text of a persistent schema as file content that the client can view
 * and edit. The service supplies the schema info and its definition text, and the schema file
 * gives the display name and MIME type. A save action for UxSaveSchemaDefFileQuery is attached, so
 * edits go back through validation before being stored. The reply's use case is the one built by
 * UxSchemaDefFileQueryMeta, which also holds the download action.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSchemaDefFileQuery extends UxSchemaBuilderQuery {
  public UxSchemaDefFileQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
    super(meta, requestId, schemaId);
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

    // The info supplies both the definition text and the file used below.
    OlapSchemaFactoryInfo schema = service.getSchemaShortInfo(schemaId, true);
    String content = schema.getDefContent();

    UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(queryContext, true, schema.getFile());
    // The MIME type is looked up from the extension of the file name.
    String mimeType = queryContext.getMimeTypeByExtension(schemaFile.getName());
    UxFileWrapper wrapper = UxFileWrapper.forString(schemaFile.getName(), content, mimeType);
    // The save action gets a new schema id whose file part is this file's relative path, rather
    // than the file value of the incoming schemaId.
    UxAction save = UxSaveSchemaDefFileQueryMeta
        .createAction(queryContext, new UxSchemaId(schemaId.schemaName, schemaFile.relativePath()));
    // The query name, the wrapped text and the save action together make up the file content
    // reply.
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case is rebuilt for the same schema id, so it matches the one reached through
    // UxSchemaDefFileQueryMeta.createAction.
    reply.withUseCase(UxSchemaDefFileQueryMeta.createUseCase(queryContext, schemaId));
  }
}
