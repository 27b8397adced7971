/*
 * Saves a new script for a persistent schema after validating it. The query holds the submitted
 * text and the revision number the client edited, and executeQueryForPersistentSchema hands both
 * to writeSchema, whose callback receives a lock and the schema. Inside the callback the script is
 * checked against the schema definition; only a result without errors leads to setScript and
 * saveSchemaDef, otherwise a validation-error reply is returned and nothing is stored.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.admin.queries.runtime.request.UxEditRequestMdxQueryMeta;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxFileRevNumber;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import java.util.HashMap;
import java.util.Map;

public class UxSaveSchemaScriptQuery extends UxSchemaBuilderQuery {
    private final String fileContent;

    private final int revNumber;

    protected UxSaveSchemaScriptQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String fileContent, int revNumber) {
        super(meta, requestId, schemaId);

        this.fileContent = fileContent;
        this.revNumber = revNumber;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // The revision number goes to writeSchema together with the schema id; what happens on a
        // revision mismatch is decided by the service.
        return service.writeSchema(schemaId, revNumber, (lock, schema) -> {
            OlapBuilderScript script = new OlapBuilderScript(fileContent);
            IOlapBuilderSchemaDef schemaDef = schema.getDefinition(lock);

            // The context is prepared for script validation before the validator runs, so this
            // call must stay ahead of validate.
            queryContext.setupForScriptValidation();
            UxValidationResult errors = UxSchemaScriptValidator.validate(queryContext, schemaDef, script);

            // A null result is treated as success, the same as a result that has no errors.
            if ((errors != null) && errors.hasErrors()) {
                return UxReply.validationErrors(errors, createSynopsisForValidation(queryContext, schema), createDockNameForValidation(schema));
            }

            schema.setScript(lock, script, true);
            // The definition is saved under the calling user with the change label "edit script".
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "edit script");

            Map<String, UxSerializable> extra = new HashMap<>();

            extra.put("schemaValidationSuccessful", UxValidationResult.createForClearValidation(createDockNameForValidation(schema)));
            // The refresh action runs the newly saved text against the schema by name and is added
            // to the reply only when createAction returns one.
            UxAction runScript = UxEditRequestMdxQueryMeta.createAction(queryContext, schema.getName(), fileContent);

            if (runScript != null) {
                extra.put("refreshAction", runScript);
            }

            // The reply carries the revision number read after the save, so the client can send it
            // with its next edit.
            return UxReply.actionSuccess(extra, new UxFileRevNumber(schema.getRevNumber()));
        });
    }
}
