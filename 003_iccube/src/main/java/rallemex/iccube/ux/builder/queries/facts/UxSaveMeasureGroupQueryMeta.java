/*
 * Describes the SaveMeasureGroup query: it parses a request into a UxSaveMeasureGroupQuery and
 * builds the client action that will send that request. doParseQuery reads two required
 * parameters, the measure group unique name and the model, and passes them on with the request id
 * and schema id. createAction declares those same two fields, so a request built from the action
 * carries what doParseQuery reads. The name field is prefilled with the group's URL form, and the
 * model field starts empty.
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
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared singleton, used as the meta both by createAction and by every query that doParseQuery
     * builds.
     */
    public static final UxSaveMeasureGroupQueryMeta SaveMeasureGroup = new UxSaveMeasureGroupQueryMeta();

    protected UxSaveMeasureGroupQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveMeasureGroup);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Both parameters are read with the getExisting accessors, so the parameter names must
        // match the field names declared in createAction.
        UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
        UxModel model = params.getExistingModelParameter("model");

        return new UxSaveMeasureGroupQuery(this, params.getRequestId(), schemaId, measureGroupName, model);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SaveMeasureGroup, schemaId)
                .withParams(new UxField(babylon, "measureGroupName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(measureGroupName.asUrlParam())),
                        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
                .build();
    }

}
