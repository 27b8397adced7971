/*
 * Defines the SaveCube query type as one shared instance registered under its console query name.
 * doParseQuery reads the "cubeName" and "model" parameters into a UxSaveCubeQuery. createAction
 * builds the matching client action. That action fills the cube name in advance from the target
 * cube and leaves the model empty, to be filled on the client.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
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

public class UxSaveCubeQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * The single shared instance is the meta for every parsed SaveCube query and the target of
     * every action built below.
     */
    public static final UxSaveCubeQueryMeta SaveCube = new UxSaveCubeQueryMeta();

    protected UxSaveCubeQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveCube);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
            throws UxQueryParserException {
        // Both parameter names must match the fields declared in createAction. The cube name is
        // read back from the value that asUrlParam wrote into that field.
        UxBuilderCubeUniqueName cubeName = params.getExistingCubeNameParameter("cubeName");
        UxModel model = params.getExistingModelParameter("model");
        return new UxSaveCubeQuery(this, params.getRequestId(), schemaId, cubeName, model);
    }

    /**
     * As annotated, the result may be null. The cube name is written in its URL-parameter form so
     * that getExistingCubeNameParameter can read it back when the request is parsed.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderCubeUniqueName cubeName) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SaveCube, schemaId)
                .withParams(
                        new UxField(babylon, "cubeName",
                                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                new UxFieldValue(cubeName.asUrlParam())
                        ),
                        new UxField(babylon, "model",
                                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                new UxFieldValue()
                        )
                )
                .build();
    }
}
