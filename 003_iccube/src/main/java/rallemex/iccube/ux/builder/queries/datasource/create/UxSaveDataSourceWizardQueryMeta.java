/*
 * Describes the SaveDataSourceWizard query. doParseQuery pulls the wizard state and the
 * setupTables flag from the request into a UxSaveDataSourceWizardQuery. createAction builds the
 * save actions offered by the create wizard's last step, one for each setupTables value.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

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

public class UxSaveDataSourceWizardQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance: the constructor is protected, and createAction passes this field to
     * the action builder.
     */
    public static final UxSaveDataSourceWizardQueryMeta SaveDataSourceWizard = new UxSaveDataSourceWizardQueryMeta();

    protected UxSaveDataSourceWizardQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveDataSourceWizard);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // props is read with getParameter, while stepDefs and stepModels use getExistingParameter,
        // matching the query constructor, where only props is marked @Nullable.
        boolean setupTables = params.getBooleanParameter("setupTables");
        Object props = params.getParameter("props");
        Object stepDefs = params.getExistingParameter("stepDefs");
        Object stepModels = params.getExistingParameter("stepModels");
        return new UxSaveDataSourceWizardQuery(this, params.getRequestId(), schemaId,
                props, stepDefs, stepModels, setupTables);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, boolean setupTables) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Both actions share one query meta, so a distinct id tells them apart; for example, true
        // gives "SaveDataSourceWizardAndSetupTables" and false gives "SaveDataSourceWizard".
        String id = setupTables ? "SaveDataSourceWizardAndSetupTables" : "SaveDataSourceWizard";
        return new UxActionBuilder(context, SaveDataSourceWizard, schemaId)
                .withId(id)
                .withParams(
                        new UxField(babylon, "setupTables", new UxFieldMeta(UxFieldTypes.BOOLEAN, false, true, true), new UxFieldValue(setupTables)),
                        new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                ).build();
    }

}
