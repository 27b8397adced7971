/*
 * Declares the rename measure group query. Parsing reads the info parameter, the measure group
 * unique name and the new name into a UxRenameMeasureGroupQuery. createAction builds the matching
 * client action with two fields: the unique name in URL parameter form, and a new name field
 * prefilled with the group's current name.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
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

public class UxRenameMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxRenameMeasureGroupQueryMeta RenameMeasureGroup = new UxRenameMeasureGroupQueryMeta();

    protected UxRenameMeasureGroupQueryMeta() {
        super(UxConsoleConstants.QueryName.RenameMeasureGroup);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String info = params.getInfoParameter();
        UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
        // The parameter names "measureGroupName" and "newMeasureGroupName" must match the field
        // names created in createAction.
        String newMeasureGroupName = params.getExistingStringParameter("newMeasureGroupName");

        return new UxRenameMeasureGroupQuery(this, params.getRequestId(), info, schemaId, measureGroupName, newMeasureGroupName);
    }

    /**
     * Unlike the move action, no cube check is made here and the built action is always returned;
     * name must be non-null because its methods are called directly.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName name) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, RenameMeasureGroup, schemaId).withParams(
            new UxField(babylon, "measureGroupName",
                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue(name.asUrlParam())
            ),
            new UxField(babylon, "newMeasureGroupName",
                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                new UxFieldValue(name.getMeasureGroupName())
            )
        ).build();
    }
}
