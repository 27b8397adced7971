/*
 * Describes the ValidateDataSourceWizard query. doParseQuery turns the request's wizard state and
 * active step into a UxValidateDataSourceWizardQuery. createAction builds the validation action
 * that UxCreateDataSourceQuery places in the wizard definition.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxValidateDataSourceWizardQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance: the constructor is protected, and createAction passes this field to
     * the action builder.
     */
    public static final UxValidateDataSourceWizardQueryMeta ValidateDataSourceWizard = new UxValidateDataSourceWizardQueryMeta();

    protected UxValidateDataSourceWizardQueryMeta() {
        super(UxConsoleConstants.QueryName.ValidateDataSourceWizard);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        Object props = params.getParameter("props");
        Object stepDefs = params.getExistingParameter("stepDefs");
        Object stepModels = params.getExistingParameter("stepModels");
        // activeStep is read with getExistingIntegerParameter, while props alone uses
        // getParameter, matching the query constructor's @Nullable props.
        int activeStep = params.getExistingIntegerParameter("activeStep");
        return new UxValidateDataSourceWizardQuery(this, params.getRequestId(), schemaId,
                props, stepDefs, stepModels, activeStep);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Parameter names match those doParseQuery reads. All four fields start with empty values;
        // activeStep is typed INTEGER and the others STRING.
        return new UxActionBuilder(context, ValidateDataSourceWizard, schemaId)
                .withParams(
                        new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "activeStep", new UxFieldMeta(UxFieldTypes.INTEGER, false, false, true), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
