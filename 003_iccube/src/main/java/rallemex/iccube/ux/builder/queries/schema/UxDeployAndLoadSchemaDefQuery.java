/*
 * Copies a builder schema definition into the cubes directory, then replies with a follow-up
 * action that fully reloads the schema from the copied file. The work runs inside the persistent
 * schema service's read callback. It reuses the static deploy step of UxDeploySchemaDefQuery and
 * turns the deployed file into a factory-file descriptor. It then returns a full-reload action to
 * the client as an ACTION continuation instead of loading the schema here.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxLoadSchemaQueryMeta;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;

public class UxDeployAndLoadSchemaDefQuery extends UxSchemaBuilderQuery {
    protected UxDeployAndLoadSchemaDefQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // The schema object comes from this read callback; the lock argument is not used by this
        // query.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            File destinationFile = UxDeploySchemaDefQuery.deploy(queryContext, schema);

            // The reload action needs the deployed file's relative path, so deploy must finish
            // before the action is built; a deploy failure throws and no action is produced.
            UxSchemaFactoryFile factoryFile = UxSchemaFactoryFile.fromFile(queryContext, false, destinationFile);
            UxAction load = UxLoadSchemaQueryMeta.createFullReloadAction(queryContext, factoryFile.relativePath());

            // The load is not executed on the server here: the client receives it as the next
            // action to run.
            return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.ACTION, load));
        });
    }
}
