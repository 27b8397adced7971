/*
 * Registers the validate-create-hierarchy-wizard query under its console query name. It parses
 * props, step definitions, step models and the active step index into a
 * UxValidateCreateHierarchyWizardQuery, and builds the matching client action. That action
 * declares the same four parameter names the parser reads and asks for a RESULT continuation. It
 * differs from the save query's meta by the activeStep parameter and that continuation.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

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

public class UxValidateCreateHierarchyWizardQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance, used as the query meta and as the target of the action built in
     * createAction.
     */
    public static final UxValidateCreateHierarchyWizardQueryMeta ValidateCreateHierarchyWizard = new UxValidateCreateHierarchyWizardQueryMeta();

    protected UxValidateCreateHierarchyWizardQueryMeta() {
        super(UxConsoleConstants.QueryName.ValidateCreateHierarchyWizard);
    }

    /**
     * props may be absent and becomes null, while the other three parameters are read through the
     * getExisting accessors.
     */
    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        Object props = params.getParameter("props");

        Object stepDefs = params.getExistingParameter("stepDefs");
        Object stepModels = params.getExistingParameter("stepModels");
        // Read as an int and passed on as the step both built and validated by the query.
        int activeStep = params.getExistingIntegerParameter("activeStep");
        return new UxValidateCreateHierarchyWizardQuery(
                this,
                params.getRequestId(),
                schemaId,
                props,
                stepDefs,
                stepModels,
                activeStep
        );
    }

    /**
     * activeStep is the only INTEGER field; the other three are STRING fields with empty values
     * for the client to fill.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, ValidateCreateHierarchyWizard, schemaId)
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
