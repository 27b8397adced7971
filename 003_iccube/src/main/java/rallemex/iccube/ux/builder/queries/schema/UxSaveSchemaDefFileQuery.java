/*
 * Replaces the definition of a persistent schema with raw text that the user posted. The engine's
 * builder meta information validates the text first, and only text that passes is saved under the
 * requesting user's name. A JAXBException from validation is logged and turned into an error reply
 * instead of being thrown, so nothing is written in that case.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import jakarta.xml.bind.JAXBException;

public class UxSaveSchemaDefFileQuery extends UxSchemaBuilderQuery {

  /**
   * Raw definition text as it came from the request's "content" parameter; it is never saved
   * without first passing validation.
   */
  private final String fileContent;

  protected UxSaveSchemaDefFileQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
      String fileContent) {
    super(meta, requestId, schemaId);
    this.fileContent = fileContent;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    String validatedFileContent;
    try {
      OlapEngineComponent engine = queryContext.getOlapEngineComponent();
      OlapBuilderMetaInformationRepository metaInformation = engine.getBuilderMetaInformationRepository();
      // Validation returns the content to store, so the text saved below is this returned value,
      // not fileContent as posted.
      validatedFileContent = UxBuilderSchemaService.validateSchemaDefinition(metaInformation, fileContent);
    } catch (JAXBException ex) {
      OlapLoggers.UX_REQUEST.error("could not save schema file", ex);
      // The early return keeps the save from running on content that failed validation, and the
      // exception message becomes the reply's error detail.
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, ex.getMessage()));
    }

    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // The save is recorded under the requesting user for the given schema id.
    service.saveSchemaDefForXmlEdition(queryContext.getUserName(), schemaId, validatedFileContent);

    return UxReply.actionSuccess();
  }
}
