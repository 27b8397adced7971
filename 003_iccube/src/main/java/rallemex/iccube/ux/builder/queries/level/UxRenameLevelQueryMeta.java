/*
 * Defines the rename-level request. One shared instance parses three request parameters into a
 * UxRenameLevelQuery: info, levelName and newLevelName. It also builds the UI action that exposes
 * the current level name together with an editable field for the new name. The parameter names
 * must stay the same in doParseQuery and createAction.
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
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameLevelQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance used both for parsing and as the target of built actions.
     */
    public static final UxRenameLevelQueryMeta RenameLevel = new UxRenameLevelQueryMeta();

    protected UxRenameLevelQueryMeta() {
        super(UxConsoleConstants.QueryName.RenameLevel);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams requestParams, UxSchemaId schemaId) throws UxQueryParserException {
        // The info value may be absent, which is why the query stores it as nullable. Both names,
        // by contrast, are read with "existing" getters, which require them to be present.
        String info = requestParams.getInfoParameter();
        UxBuilderLevelUniqueName levelName = requestParams.getExistingLevelNameParameter("levelName");
        String newLevelName = requestParams.getExistingStringParameter("newLevelName");

        return new UxRenameLevelQuery(this, requestParams.getRequestId(), info, schemaId, levelName, newLevelName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName) {
        UxBabylonService serverBabylon = queryContext.getUxBabylonService();

        return new UxActionBuilder(queryContext, RenameLevel, schemaId)
                .withParams(
                        new UxField(serverBabylon, "levelName", new UxFieldMeta(UxFieldTypes.STRING, false, true,true), new UxFieldValue(levelName.asUrlParam())),
                        new UxField(serverBabylon, "newLevelName", new UxFieldMeta(UxFieldTypes.STRING, true, false,true), new UxFieldValue(levelName.getLevelName()))
                )
                .build();
    }
}
