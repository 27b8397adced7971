/*
 * Defines the move-level-up request for the schema builder. A single shared instance turns request
 * parameters into a UxMoveLevelUpQuery. It also builds the UI action that later sends those
 * parameters back. Both directions use the same "levelName" parameter name, so renaming it in one
 * place breaks the round trip.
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

public class UxMoveLevelUpQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance. Parsing and createAction both refer to it, so actions built here are routed
     * back to this meta.
     */
    public static final UxMoveLevelUpQueryMeta MoveLevelUp = new UxMoveLevelUpQueryMeta();

    protected UxMoveLevelUpQueryMeta() {
        super(UxConsoleConstants.QueryName.MoveLevelUp);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams requestParams, UxSchemaId schemaId) throws UxQueryParserException {
        // The name comes from getExistingLevelNameParameter, so a request without "levelName"
        // fails during parsing and no query is built.
        UxBuilderLevelUniqueName levelName = requestParams.getExistingLevelNameParameter("levelName");
        return new UxMoveLevelUpQuery(this, requestParams.getRequestId(), schemaId, levelName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName) {
        final UxBabylonService serverBabylon = queryContext.getUxBabylonService();

        return new UxActionBuilder(queryContext, MoveLevelUp, schemaId)
                .withParams(
                        new UxField(serverBabylon, "levelName", new UxFieldMeta(UxFieldTypes.STRING, false, true,true), new UxFieldValue(levelName.asUrlParam()))
                )
                .build();
    }
}
