/*
 * Defines the edit-level request. One shared instance parses "levelName" and "model" into a
 * UxSaveLevelQuery. It also builds the action that carries those two parameters for a known level.
 * The parameter names in doParseQuery and createAction must match for the action to parse back.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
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

public class UxSaveLevelQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance used by parsing and as the target of built actions.
     */
    public static final UxSaveLevelQueryMeta SaveLevel = new UxSaveLevelQueryMeta();

    protected UxSaveLevelQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveLevel);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams requestParams, UxSchemaId schemaId) throws UxQueryParserException {
        // Both values are required. A missing level name or model fails here, before any schema is
        // locked.
        final UxBuilderLevelUniqueName levelName =  requestParams.getExistingLevelNameParameter("levelName");
        final UxModel model =  requestParams.getExistingModelParameter("model");
        return new UxSaveLevelQuery(this, requestParams.getRequestId(), schemaId, levelName, model);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName) {
        final UxBabylonService serverBabylon = queryContext.getUxBabylonService();
        return new UxActionBuilder(queryContext, SaveLevel, schemaId)
                .withParams(
                        new UxField(serverBabylon, "levelName", new UxFieldMeta(UxFieldTypes.STRING, false, false,true), new UxFieldValue(levelName.asUrlParam())),
                        new UxField(serverBabylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false,true), new UxFieldValue())
                )
                .build();
    }
}
