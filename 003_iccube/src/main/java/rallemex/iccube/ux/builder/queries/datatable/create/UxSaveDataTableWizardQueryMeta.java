/*
 * Registers the SaveDataTableWizard query. It parses the three wizard JSON parameters into
 * UxSaveDataTableWizardQuery. It also builds the action used by the wizard's last step, which
 * declares those same parameters.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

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

public class UxSaveDataTableWizardQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxSaveDataTableWizardQueryMeta SaveDataTableWizard = new UxSaveDataTableWizardQueryMeta();

  protected UxSaveDataTableWizardQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveDataTableWizard);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // props is read with getParameter and may be missing, which is why the query marks it
    // nullable. stepDefs and stepModels are read with getExistingParameter.
    final Object props = params.getParameter("props");
    final Object stepDefs = params.getExistingParameter("stepDefs");
    final Object stepModels = params.getExistingParameter("stepModels");
    return new UxSaveDataTableWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    final UxBabylonService babylon = context.getUxBabylonService();
    // Each of the three parameters is declared as a STRING field that starts with an empty value.
    // The names match the ones doParseQuery reads back.
    return new UxActionBuilder(context, SaveDataTableWizard, schemaId)
     .withParams(new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                 new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                 new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
      .build();
  }
}
