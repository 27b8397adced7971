/*
 * Base for builder UX queries that are not bound to a saved schema. executeQuery runs the subclass
 * body and turns the three builder exception kinds into replies, logging each one first: service
 * failures become plain error replies, and builder errors become validation results. When the
 * reply has a use case, the builder use cases and builder-type apps are attached, with no schema
 * id.
 */
package rallemex.iccube.ux.builder;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorsException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataQuery;

public abstract class UxBuilderQuery extends UxQuery {
  protected UxBuilderQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    try {
      UxReply reply = executeQueryForPersistentSchema(queryContext);
      return reply;
    }
    catch (UxBuilderSchemaServiceException expected) {
      OlapLoggers.UX_REQUEST.error("[UX] service error", expected);

      // A service exception becomes an ordinary error reply that carries the exception's CdError;
      // it is not treated as a validation result.
      return UxReply.error(queryContext, expected.error());
    }
    catch (OlapBuilderErrorException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] builder error", ex);

      // getError() is cast to CdError, so the single-error overload of setupValidationResult
      // builds a one-entry validation result.
      return UxReply.validationErrors(
        UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), (CdError) ex.getError()));
    }
    catch (OlapBuilderErrorsException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] builder error(s)", ex);

      // All collected errors go into a single validation result.
      return UxReply.validationErrors(
        UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), ex.getErrors()));
    }
  }

  /**
   * Subclasses put the query body here; executeQuery above maps the builder exceptions it raises.
   */
  protected abstract UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
    throws UxBuilderSchemaServiceException;

  @Override
  protected void attachUseCases(UxQueryContext queryContext, UxPayloadReply reply) {
    if (reply.hasUseCase()) {
      // No schema is bound, so the use cases are built with a null schema id, and the reply gets
      // null for both the first and the last arguments.
      reply.withUseCases(null, UxConsoleInitDataQuery.setupBuilderUseCases(queryContext, null), null);
    }
  }

  @Override
  protected void attachApps(UxQueryContext queryContext, UxPayloadReply reply) {
    if (reply.hasUseCase()) {
      reply.withApps(UxConsoleInitDataQuery.setupApps(queryContext, UxAppType.builder));
    }
  }
}
