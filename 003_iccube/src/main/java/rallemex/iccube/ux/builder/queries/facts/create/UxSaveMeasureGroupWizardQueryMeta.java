/*
 * Describes the SaveMeasureGroupWizard query. It parses the wizard state sent by the client into a
 * UxSaveMeasureGroupWizardQuery and builds the matching action. The action is the last-step action
 * of the create-measure-group wizard, and its three field names are the parameter names
 * doParseQuery reads.
 */
package rallemex.iccube.ux.builder.queries.facts.create;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

public class UxSaveMeasureGroupWizardQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxSaveMeasureGroupWizardQueryMeta SaveMeasureGroupWizard = new UxSaveMeasureGroupWizardQueryMeta();

    protected UxSaveMeasureGroupWizardQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveMeasureGroupWizard);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // props uses the plain accessor and may be absent. stepDefs and stepModels use the
        // getExisting accessors and are required.
        Object props = params.getParameter("props");
        Object stepDefs = params.getExistingParameter("stepDefs");
        Object stepModels = params.getExistingParameter("stepModels");

        return new UxSaveMeasureGroupWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SaveMeasureGroupWizard, schemaId)
                .withParams(new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
                .build();
    }

}
