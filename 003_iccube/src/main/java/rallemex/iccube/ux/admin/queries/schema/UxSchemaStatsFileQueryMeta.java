/*
 * Describes the query that shows a schema's statistics file. parseQuery reads the "schemaName"
 * parameter, and createQueryUrl writes it back, so links and parsing agree on the name.
 * createAction wraps the use case from createUseCase, which the query also reuses when it replies.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaStatsFileQueryMeta extends UxAbstractSchemaQueryMeta {
  public static final UxSchemaStatsFileQueryMeta SchemaStatsFile = new UxSchemaStatsFileQueryMeta();

  public UxSchemaStatsFileQueryMeta() {
    super(UxConsoleConstants.QueryName.SchemaStatsFile);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // A missing parameter is passed on as a name; the query and its use case accept a null name.
    String schemaName = params.getStringParameter("schemaName");
    return new UxSchemaStatsFileQuery(this, params.getRequestId(), schemaName);
  }

  public UxUrl createQueryUrl(String schemaName) {
    // Uses the same "schemaName" key that parseQuery reads.
    return createQueryUrl().addParam("schemaName", schemaName);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, String schemaName) {
    // Builds the action around the full use case, so following it opens the page with its download
    // action already set.
    UxUseCase useCase = createUseCase(context, schemaName);
    return new UxActionBuilder(context, UxSchemaStatsFileQueryMeta.SchemaStatsFile)
        .withUseCase(useCase)
        .build();
  }

  /**
   * Package-private so that UxSchemaStatsFileQuery can attach the same use case to its reply.
   */
  static UxUseCase createUseCase(UxQueryContext context, @Nullable String schemaName) {
    List<UxAction> actions = null;
    // The refresh and download actions are added only when a schema name is known; with null,
    // actions stay null.
    if (schemaName != null) {
      actions = SchemaStatsFile.createActions(context);
      actions.add(UxDownloadSchemaStatsFileQueryMeta.createAction(context, schemaName));
    }
    UxBabylonService babylon = context.getUxBabylonService();
    // The id and the caption both embed the name. A null name gives the id "SchemaStatsFile-null".
    return new UxUseCaseBuilder(context, UxSchemaStatsFileQueryMeta.SchemaStatsFile)
        .withId(UxAdminUseCaseName.SchemaStatsFile.name() + "-" + schemaName)
        .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.SchemaStatsFile.name(), schemaName))
        .withUrl(SchemaStatsFile.createQueryUrl(schemaName))
        .withActions(actions)
        .build(true);
  }
}
