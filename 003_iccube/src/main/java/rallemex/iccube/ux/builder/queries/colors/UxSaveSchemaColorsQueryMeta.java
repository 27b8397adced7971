/*
 * Declares the SaveSchemaColors query. It parses the "model" request parameter into a
 * UxSaveSchemaColorsQuery. It also builds the save action that UxSchemaColorsQuery attaches to the
 * colors model it returns. The action's only field is named "model", the same name doParseQuery
 * reads with getExistingModelParameter, so the edited model the client posts back becomes the
 * query's input. The two names must stay in step.
 */
package rallemex.iccube.ux.builder.queries.colors;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxSaveSchemaColorsQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used as the meta of parsed queries and as the target of the save action.
     */
    public static final UxSaveSchemaColorsQueryMeta SaveSchemaColors = new UxSaveSchemaColorsQueryMeta();

    protected UxSaveSchemaColorsQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveSchemaColors);
    }

    @Override
    protected UxQuery doParseQuery(final @NotNull UxServerRequestParams params, final @NotNull UxSchemaId schemaId) throws UxQueryParserException {
        // The model is a required parameter; its revision number travels with it to the write.
        final UxModel model = params.getExistingModelParameter("model");

        return new UxSaveSchemaColorsQuery(this, params.getRequestId(), schemaId, model);
    }

    @Nullable
    public static UxAction createAction(final @NotNull UxQueryContext context, final @NotNull UxSchemaId schemaId) {
        final UxBabylonService babylon = context.getUxBabylonService();
        // A null continuation is passed to the builder, so no use case is attached for after the
        // save.
        final UxUseCase continuation = null;

        // Unlike the delete action, this adds no OK/Cancel step and sets no URL or placement here.
        // Its one STRING field starts empty and is filled with the edited model.
        return new UxActionBuilder(context, SaveSchemaColors, schemaId).withParams(
                        new UxField(
                                babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                new UxFieldValue()
                        )
                )
                .withContinuation(continuation)
                .build();
    }
}
