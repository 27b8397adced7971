/*
 * Describes the SaveDataViewWizard query. It parses the wizard's props, step definitions and step
 * models from the request into a UxSaveDataViewWizardQuery. It also builds the action that
 * UxCreateDataViewQuery puts on the wizard's last step, declaring those three values as string
 * fields that start empty.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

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

public class UxSaveDataViewWizardQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance used as the meta of parsed queries and as the target of createAction.
   */
  public static final UxSaveDataViewWizardQueryMeta SaveDataViewWizard = new UxSaveDataViewWizardQueryMeta();

  protected UxSaveDataViewWizardQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveDataViewWizard);
  }


  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // props is read with getParameter and may come back null, matching the @Nullable constructor
    // argument; stepDefs and stepModels use getExistingParameter.
    Object props = params.getParameter("props");
    Object stepDefs = params.getExistingParameter("stepDefs");
    Object stepModels = params.getExistingParameter("stepModels");
    return new UxSaveDataViewWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels);
  }

  /**
   * The three field names must match the names doParseQuery reads, or the query would not find the
   * values the client sends.
   */
  public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, SaveDataViewWizard, schemaId)
      .withParams(
        new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
      )
      .build();
  }
}
