/*
 * Describes the move-level-down query: parsing turns the levelName parameter into a
 * UxMoveLevelDownQuery, and createAction builds the action that requests it. Unlike the delete
 * meta, this meta builds no URL of its own. Its action carries the level name as a string field
 * instead.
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

public class UxMoveLevelDownQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxMoveLevelDownQueryMeta MoveLevelDown = new UxMoveLevelDownQueryMeta();

    protected UxMoveLevelDownQueryMeta() {
        super(UxConsoleConstants.QueryName.MoveLevelDown);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Must match the levelName field name written by createAction.
        UxBuilderLevelUniqueName levelName = params.getExistingLevelNameParameter("levelName");
        return new UxMoveLevelDownQuery(this, params.getRequestId(), schemaId, levelName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The field is named levelName and holds name.asUrlParam(), the same form the delete URL
        // carries, so doParseQuery reads it back under that key.
        return new UxActionBuilder(context, MoveLevelDown, schemaId)
                .withParams(new UxField(babylon, "levelName",
                        new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                        new UxFieldValue(name.asUrlParam())))
                .build();
    }
}
