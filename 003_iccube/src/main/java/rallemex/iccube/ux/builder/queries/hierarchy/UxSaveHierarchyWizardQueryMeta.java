/*
 * Registers the save-hierarchy-wizard query under its console query name. It turns request
 * parameters into a UxSaveHierarchyWizardQuery and also builds the client action that sends those
 * same parameters. The three parameter names used in doParseQuery match the field names declared
 * in createAction, so the two must be changed together.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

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

public class UxSaveHierarchyWizardQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance; both the query name given to the superclass and the action builder
     * refer to it.
     */
    public static final UxSaveHierarchyWizardQueryMeta SaveHierarchyWizard = new UxSaveHierarchyWizardQueryMeta();

    protected UxSaveHierarchyWizardQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveHierarchyWizard);
    }

    /**
     * Copies the three values into the query without parsing them; interpretation happens later,
     * in UxWizardDef.setupCreateHierarchyWizardFromJson.
     */
    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Read with getParameter, so it may be null, matching the @Nullable props argument of the
        // query constructor.
        Object props = params.getParameter("props");

        // The step definitions and models go through getExistingParameter, unlike props.
        Object stepDefs = params.getExistingParameter("stepDefs");
        Object stepModels = params.getExistingParameter("stepModels");

        return new UxSaveHierarchyWizardQuery(
                this,
                params.getRequestId(),
                schemaId,
                props,
                stepDefs,
                stepModels
        );
    }

    /**
     * Declares the three parameters as STRING fields with empty values for the client to fill.
     * Unlike the validate action, no continuation is set here; the query's own reply supplies a
     * NAVIGATE continuation.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, SaveHierarchyWizard, schemaId)
                .withParams(
                        new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                ).build();
    }
}
