/*
 * Builds the home page of the builder for one schema. The page has four synopsis entries, for data
 * source, data table, dimension and measure group. Each entry has a translated title, a translated
 * synopsis and the action that creates that kind of item. Before building them, the query reads
 * the schema through the persistent schema service. The reply is tagged with the BuilderHomeS use
 * case for this schema id.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datasource.create.UxCreateDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxCreateDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxCreateDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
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

public class UxSchemaBuilderHomeQuery extends UxSchemaBuilderQuery {
    protected UxSchemaBuilderHomeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The callback returns null, so nothing from the schema is kept; if the read throws, the
        // exception leaves this method before any entry is built.
        service.readSchema(schemaId, -1, (lock, schema) -> null);

        // data source synopsis + data table synopsis + data dimensions and hierarchies synopsis + measure groups synopsis
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // Entries keep list order: data source, data table, dimension, measures. Each title key is
        // paired with the same key plus ".synopsis". The trailing 1 passed to the dimension and
        // measure-group actions, and that action's null argument, are forwarded unchanged.
        UxHomeReplyPayload payload = new UxHomeReplyPayload(
            UxAppType.builder, Arrays.asList(
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_createDataSource"),
                babylon.translate("schemaDef_createDataSource.synopsis"),
                UxCreateDataSourceQueryMeta.createAction(queryContext, schemaId)
            ),
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_createDataTable"),
                babylon.translate("schemaDef_createDataTable.synopsis"),
                UxCreateDataTableQueryMeta.createAction(queryContext, schemaId)
            ),
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_createDimension"),
                babylon.translate("schemaDef_createDimension.synopsis"),
                UxCreateDimensionQueryMeta.createAction(queryContext, schemaId, 1)
            ),
            UxHomeEntry.synopsis(
                babylon.translate("schemaDef_createMeasures"),
                babylon.translate("schemaDef_createMeasures.synopsis"),
                UxCreateMeasureGroupQueryMeta.createAction(queryContext, schemaId, null, 1)
            )
        ));
        // The payload is wrapped as a success reply; attachUseCase adds the use case separately.
        return UxReply.success(payload);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The use case is looked up with the schema id, so it is specific to this schema rather
        // than the global builder home.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.BuilderHomeS, schemaId));
    }
}
