/*
 * Defines the add-level request. One shared instance parses the "hierarchyName" and "model"
 * parameters into a UxSaveLevelExQuery. It also builds the action that carries those two
 * parameters for a given hierarchy. The hierarchy is known when the action is built, while the
 * model is not, so only the hierarchy field gets an initial value.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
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

public class UxSaveLevelExQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance used by parsing and by createAction.
     */
    public static final UxSaveLevelExQueryMeta SaveLevelEx = new UxSaveLevelExQueryMeta();

    protected UxSaveLevelExQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveLevelEx);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams requestParams, UxSchemaId schemaId) throws UxQueryParserException {
        // Both parameters use "existing" getters, so a request missing either one fails during
        // parsing.
        final UxBuilderHierarchyUniqueName hierarchyName =  requestParams.getExistingHierarchyNameParameter("hierarchyName");
        final UxModel model =  requestParams.getExistingModelParameter("model");
        return new UxSaveLevelExQuery(this, requestParams.getRequestId(), schemaId, hierarchyName, model);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName) {
        final UxBabylonService serverBabylon = queryContext.getUxBabylonService();
        return new UxActionBuilder(queryContext, SaveLevelEx, schemaId)
                .withParams(
                        new UxField(serverBabylon, "hierarchyName", new UxFieldMeta(UxFieldTypes.STRING, false, false,true), new UxFieldValue(hierarchyName.asUrlParam())),
                        new UxField(serverBabylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false,true), new UxFieldValue())
                )
                .build();
    }
}
