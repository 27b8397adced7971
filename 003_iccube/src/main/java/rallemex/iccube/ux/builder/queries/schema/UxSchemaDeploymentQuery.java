/*
 * Builds the deployment home page for one schema. It reads the schema's hierarchies that have no
 * All member and turns them into a warning text. It then returns three entries, validate, deploy,
 * and deploy-and-load, each with a translated title, a synopsis and an action bound to this schema
 * id.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxHomeEntry;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UxSchemaDeploymentQuery extends UxSchemaBuilderQuery {
    /**
     * Protected; instances are created by UxSchemaDeploymentQueryMeta.doParseQuery.
     */
    protected UxSchemaDeploymentQuery(@NotNull UxQueryMeta meta, @NotNull OlapRequestId requestId, @NotNull UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @NotNull
    @Override
    protected UxReply executeQueryForPersistentSchema(@NotNull UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The read runs inside the service callback, and the lock handed to the callback is passed
        // on to the schema accessor.
        List<String> infos = service.readSchema(schemaId, -1, (lock, schema) -> schema.getHierarchiesWithoutAll(lock));
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // The three entries are shown in list order; the warning is null when no hierarchy is
        // reported.
        UxHomeReplyPayload payload = new UxHomeReplyPayload(UxAppType.builder, null, setupWarnings(babylon, infos), Arrays.asList(
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_validate"),
                babylon.translate("schemaDef_validate.synopsis"),
                UxValidateSchemaDefQueryMeta.createAction(queryContext, schemaId)),
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_deploy"),
                babylon.translate("schemaDef_deploy.synopsis"),
                UxDeploySchemaDefQueryMeta.createAction(queryContext, schemaId)),
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_deployAndLoad"),
                babylon.translate("schemaDef_deployAndLoad.synopsis"),
                UxDeployAndLoadSchemaDefQueryMeta.createAction(queryContext, schemaId)))
        );
        return UxReply.success(payload);
    }

    private String setupWarnings(@NotNull UxBabylonService babylon, @NotNull List<String> infos) {
        // An empty list gives null, so no warning is shown. Otherwise the result is the translated
        // heading, a blank line, then each entry on its own line indented by two spaces. For
        // example, ["A","B"] gives the heading followed by "\n\n  A\n  B\n".
        if (infos.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(babylon.translate("hierarchiesWithoutAll")).append("\n\n");
        for (String info: infos) sb.append("  ").append(info).append("\n");
        return sb.toString();
    }

    @Override
    protected void attachUseCase(@NotNull UxQueryContext queryContext, @NotNull UxPayloadReply reply) {
        // The use case is looked up by both its name and this schema id.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaDeployment, schemaId));
    }
}
