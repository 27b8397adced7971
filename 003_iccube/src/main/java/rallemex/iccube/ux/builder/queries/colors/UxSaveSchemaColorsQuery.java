/*
 * Saves an edited colors definition, sent as a UI model, into the persistent schema. The write
 * runs through writeSchema keyed on the model's revision number. Inside the callback the model is
 * converted to a server colors definition, set on the schema, and saved as a new revision labelled
 * "edit colors".
 */
package rallemex.iccube.ux.builder.queries.colors;

import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.NotNull;

public class UxSaveSchemaColorsQuery extends UxSchemaBuilderQuery {
    /**
     * Client-side colors model; it carries both the colors content and the revision number used
     * for the write.
     */
    private final UxModel model;

    public UxSaveSchemaColorsQuery(
            final @NotNull UxQueryMeta meta, final @NotNull OlapRequestId requestId, final @NotNull UxSchemaId schemaId,
            final @NotNull UxModel model
    ) {
        super(meta, requestId, schemaId);
        this.model = model;
    }

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    protected UxReply executeQueryForPersistentSchema(final @NotNull UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // Hands writeSchema the revision held in the model, which is the number
        // UxSchemaColorsQuery put into the model when it was read.
        return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
            final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
            // The cast requires the converter chosen for this model to return an
            // IOlapBuilderColorsDef; any other type throws ClassCastException.
            final IOlapBuilderColorsDef colors = (IOlapBuilderColorsDef) converter.convertToServerModel(queryContext, model);

            schema.setColors(lock, colors);
            // Must follow setColors under the same lock so the saved revision includes the new
            // colors.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "edit colors");
            // The success reply carries no continuation.
            return UxReply.actionSuccess();
        });
    }
}
