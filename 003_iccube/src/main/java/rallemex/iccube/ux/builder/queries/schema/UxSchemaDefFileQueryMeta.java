/*
 * Describes the schema definition file query, listed under the "advanced" group, and builds the
 * use case that shows it. createUseCase starts from the meta's own actions, which doCreateActions
 * leaves empty, and appends the download action. It then sets the id, a translated caption and the
 * query URL for the given schema id. createAction wraps that use case, and UxSchemaDefFileQuery
 * reuses it when attaching a use case to its reply.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaDefFileQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance; createUseCase builds its actions, builder and URL from it.
   */
  public static final UxSchemaDefFileQueryMeta SchemaDefFile = new UxSchemaDefFileQueryMeta();

  public UxSchemaDefFileQueryMeta() {
    super(UxConsoleConstants.QueryName.SchemaDefFile);
  }

  @Override
  public String[] getGroup() {
    // A new array is returned on each call, so callers never share one.
    return new String[]{"advanced"};
  }

  @Override
  protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
    // no default actions; the download action is added in createUseCase
    return UxArrays.asList(new UxAction[0]);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The query needs only the request id and the schema id resolved by the base meta; it reads no
    // other parameter.
    return new UxSchemaDefFileQuery(this, params.getRequestId(), schemaId);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    // The use case is built fresh on each call, so its download action refers to the current
    // schema id.
    UxUseCase useCase = createUseCase(context, schemaId);
    return new UxActionBuilder(context, SchemaDefFile, schemaId)
        .withUseCase(useCase)
        .build();
  }

  static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId) {
    // createActions goes through doCreateActions, which returns an empty list here, so after the
    // next line the use case holds only the download action; that line needs this list to accept
    // additions.
    List<UxAction> actions = SchemaDefFile.createActions(context, schemaId);
    actions.add(UxDownloadSchemaDefFileQueryMeta.createAction(context, schemaId));
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxUseCaseBuilder(context, SchemaDefFile, schemaId)
        .withId(UxBuilderUseCaseName.SchemaDefFile.name())
        .withCaption(babylon.translateUseCaseCaption(UxBuilderUseCaseName.SchemaDefFile.name()))
        .withUrl(SchemaDefFile.createQueryUrl(schemaId))
        .withActions(actions)
        .build(true);
  }
}
