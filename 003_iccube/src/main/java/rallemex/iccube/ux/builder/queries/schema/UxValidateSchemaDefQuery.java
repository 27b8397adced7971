/*
 * Validates a stored schema definition and saves it only if it is valid. Inside the service's
 * write callback, a result with errors is returned as a validation-error reply and nothing is
 * saved. An error-free schema is saved under the request's user with the note "validate schema".
 * The reply then carries a clear-validation marker for the same dock name that error replies use.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import java.util.HashMap;
import java.util.Map;

public class UxValidateSchemaDefQuery extends UxSchemaBuilderQuery
{
    protected UxValidateSchemaDefQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId)
    {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException
    {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The service's definition for this schema is removed before the write callback loads and
        // validates it.
        service.removeSchemaDefinition(schemaId);
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            UxValidationResult errors = UxSchemaValidator.validate(queryContext, schema.getFactory());
            // Returning here skips saveSchemaDef, so a definition with errors is never saved by
            // this query.
            if (errors != null && errors.hasErrors()) {
                return UxReply.validationErrors(errors, createSynopsisForValidation(queryContext, schema), createDockNameForValidation(schema));
            }
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "validate schema");

            Map<String, UxSerializable> extra = new HashMap<>();
            // Uses the same dock name as the error reply, so the client can connect the cleared
            // state with the earlier errors for this schema.
            extra.put("schemaValidationSuccessful", UxValidationResult.createForClearValidation(createDockNameForValidation(schema)));
            return UxReply.actionSuccess(extra);
        });
    }

}
