/*
 * Defines the SaveCubeEx query type as one shared instance registered under its console query
 * name. doParseQuery turns a request into a UxSaveCubeExQuery, reading the "model" parameter.
 * createAction builds the client action that later sends that request. The action declares the
 * same "model" field with an empty value, to be filled on the client before it is submitted.
 */
package rallemex.iccube.ux.builder.queries.cube;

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
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveCubeExQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * The single shared instance is passed as the meta to every query it parses and is the target
     * of every action built by createAction.
     */
    public static final UxSaveCubeExQueryMeta SaveCubeEx = new UxSaveCubeExQueryMeta();

    protected UxSaveCubeExQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveCubeEx);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
            throws UxQueryParserException {
        // The "model" name must match the field declared in createAction; otherwise the submitted
        // value is not found when the request is parsed.
        UxModel model = params.getExistingModelParameter("model");
        return new UxSaveCubeExQuery(this, params.getRequestId(), schemaId, model);
    }

    /**
     * As annotated, the built action may be null. It carries only the model field, which starts
     * with an empty value; unlike SaveCube, no cube name is sent because the cube does not exist
     * yet.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SaveCubeEx, schemaId)
                .withParams(
                        new UxField(babylon, "model",
                                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                new UxFieldValue()
                        )
                )
                .build();
    }
}
