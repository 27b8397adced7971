/*
 * Serves the admin page for one schema and builds the use cases that link to it. parseQuery turns
 * request parameters into a UxSchemaInfoQuery, and createQueryUrl builds the matching link, adding
 * the schema id only when one is given. Each static factory covers one schema state: loaded or
 * unloaded, loading, invalid, or no schema. Each starts from the shared SchemaInfo instance's
 * refresh action, appends the actions that fit that state, and gives the use case the id
 * "SchemaInfo-" plus the schema path. Callers append to the list that createActions returns, so
 * that list must accept add.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.runtime.request.UxCancelRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxLoadSchemaCreateOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxLoadSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaCreateOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxUnloadSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaInfoQueryMeta extends UxAbstractSchemaQueryMeta {
  /**
   * Shared instance that every static factory uses for its actions and URLs, so they all build
   * links to the same query name.
   */
  public static final UxSchemaInfoQueryMeta SchemaInfo = new UxSchemaInfoQueryMeta();

  public UxSchemaInfoQueryMeta() {
    super(UxConsoleConstants.QueryName.SchemaInfo);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Base action list holding only a refresh action; the factories below append to it.
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Reads the schema id and the paging, sorting and filtering options from the request and binds
    // them to this request's id.
    UxSchemaId schemaId = params.getExistingSchemaIdParameter();
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxSchemaInfoQuery(this, params.getRequestId(), schemaId, tableOptions);
  }

  public UxUrl createQueryUrl(@Nullable UxSchemaId schemaId) {
    // A null id gives the bare query URL with no schema parameter, as the no-schema use case
    // needs.
    if (schemaId == null) {
      return createQueryUrl();
    }
    return createQueryUrl().addParam(schemaId);
  }

  /**
   * A non-null loadedSchema takes priority: it selects the loaded actions and the LoadedSchemas
   * parent. Otherwise a factory file selects the unloaded actions. With neither, actions stay
   * null, the path is null and the id ends in "-null".
   */
  public static UxUseCase createUseCaseForLoadedUnloaded(UxQueryContext context, @Nullable OlapSchemaInformation loadedSchema,
                                                         @Nullable String unloadedSchema, @Nullable UxSchemaFactoryFile factoryFileName) {
    UxBabylonService babylon = context.getUxBabylonService();
    // For a loaded schema the caller's factoryFileName is ignored and rebuilt from the file the
    // engine reports for that schema, so paths always match the loaded copy.
    if (loadedSchema != null) {
      factoryFileName = UxSchemaFactoryFile.fromFile(context, false, loadedSchema.getFactoryFile());
    }
    List<UxAction> actions = null;
    if (loadedSchema != null) {
      actions = createUseCaseActionsForLoadedSchema(context, loadedSchema, factoryFileName);
    } else if (factoryFileName != null) {
      actions = createUseCaseActionsForUnloadedSchema(context, factoryFileName);
    }
    String schemaPath = factoryFileName != null ? factoryFileName.relativePath() : null;
    // The display name falls back from the loaded name to the given unloaded name to the file
    // path. For example, loadedSchema null, unloadedSchema null and path "x/sales" give the name
    // "x/sales".
    String schemaName = loadedSchema != null ? loadedSchema.getName() :
                        unloadedSchema != null ? unloadedSchema : schemaPath;

    // Picks the parent list shown in the title trail, so the page links back to the list the user
    // came from.
    UxAdminUseCaseName useCaseName = loadedSchema != null ? UxAdminUseCaseName.LoadedSchemas : UxAdminUseCaseName.UnloadedSchemas;
    UxSchemaId schemaId = new UxSchemaId(schemaName, schemaPath);
    // The id embeds the path, so two schemas never share a page id unless they share a path. The
    // extra title carries the parent use case, the name and a bookmark of this same URL.
    return new UxUseCaseBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
        .withId(UxAdminUseCaseName.SchemaInfo.name() + "-" + schemaPath)
        .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.SchemaInfo.name()))
        .withUrl(SchemaInfo.createQueryUrl(schemaId))
        .withExtraTitle(new UxUseCaseTitle(
            context.getUseCase(useCaseName), schemaName,
            UxAdminUseCaseRepository.asBookmark(SchemaInfo.createQueryUrl(schemaId))))
        .withActions(actions)
        .build(true);
  }

  /**
   * factoryFileName must be non-null here; every path-based action dereferences it.
   */
  private static List<UxAction> createUseCaseActionsForLoadedSchema(UxQueryContext context,
                                                                    OlapSchemaInformation loadedSchema,
                                                                    UxSchemaFactoryFile factoryFileName) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxAction> actions = SchemaInfo.createActions(context);
    actions.add(UxLoadSchemaQueryMeta.createFullReloadAction(context, factoryFileName.relativePath()));
    // An incremental load is offered only for schemas that report themselves as incremental.
    if (loadedSchema.isIncremental()) {
      actions.add(UxLoadSchemaQueryMeta.createIncrLoadAction(context, factoryFileName.relativePath()));
    }
    actions.add(UxUnloadSchemaQueryMeta.createAction(context, loadedSchema.getName()));
    String requestUuid = loadedSchema.getRequestUuid();
    IcCubeRequestStatusManager manager = context.getRequestStatusManager();
    // The loading-request link appears only while the status manager still holds a status for the
    // schema's request uuid; a null status means no link.
    IcCubeRequestStatus request = manager.getRequestStatus(requestUuid);
    if (request != null) {
      actions.add(UxRequestQueryMeta.createAction(context, babylon.translateActionCaption("LoadingRequest"), request));
    }
    actions.add(UxRefreshSchemaStatsQueryMeta.createAction(context, loadedSchema.getName()));
    actions.add(UxSchemaStatsFileQueryMeta.createAction(context, loadedSchema.getName()));
    actions.add(UxDownloadSchemaStatsFileQueryMeta.createAction(context, loadedSchema.getName()));
    actions.add(UxSchemaFileQueryMeta.createAction(context, factoryFileName.relativePath()));
    actions.add(UxDownloadSchemaFileQueryMeta.createAction(context, factoryFileName.relativePath()));
    return actions;
  }

  /**
   * Offers loading, deleting and offline creation, plus viewing and downloading the file. The
   * delete action is tied to the UnloadedSchemas use case.
   */
  private static List<UxAction> createUseCaseActionsForUnloadedSchema(UxQueryContext context, UxSchemaFactoryFile factoryFileName) {
    List<UxAction> actions = SchemaInfo.createActions(context);
    actions.add(UxLoadSchemaQueryMeta.createLoadAction(context, factoryFileName.relativePath()));
    actions.add(UxDeleteSchemaFileQueryMeta.createAction(context, factoryFileName.relativePath(), context.getUseCase(UxAdminUseCaseName.UnloadedSchemas)));
    actions.add(UxLoadSchemaCreateOfflineQueryMeta.createAction(context, factoryFileName.relativePath()));
    actions.add(UxSchemaCreateOfflineQueryMeta.createAction(context, factoryFileName.relativePath()));
    actions.add(UxSchemaFileQueryMeta.createAction(context, factoryFileName.relativePath()));
    actions.add(UxDownloadSchemaFileQueryMeta.createAction(context, factoryFileName.relativePath()));
    return actions;
  }

  /**
   * For a schema that is being loaded. Only the refresh action, a cancel action and the request
   * link may appear, because load and unload actions make no sense mid-load.
   */
  public static UxUseCase createUseCaseForLoading(UxQueryContext context, String requestUuid,
                                                  String schema, UxSchemaFactoryFile factoryFile) {
    UxBabylonService babylon = context.getUxBabylonService();
    String schemaPath = factoryFile.relativePath();
    String schemaName = schema;
    List<UxAction> actions = SchemaInfo.createActions(context);
    IcCubeRequestStatusManager manager = context.getRequestStatusManager();
    // Cancel is offered only while the request is still active. A finished request can still show
    // its status link below.
    if (manager.isActive(requestUuid)) {
      actions.add(UxCancelRequestQueryMeta.createAction(context, requestUuid, 1));
    }
    IcCubeRequestStatus request = manager.getRequestStatus(requestUuid);
    if (request != null) {
      actions.add(UxRequestQueryMeta.createAction(context, babylon.translateActionCaption("LoadingRequest"), request));
    }
    UxSchemaId schemaId = new UxSchemaId(schemaName, schemaPath);
    return new UxUseCaseBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
        .withId(UxAdminUseCaseName.SchemaInfo.name() + "-" + schemaPath)
        .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.SchemaInfo.name()))
        .withUrl(SchemaInfo.createQueryUrl(schemaId))
        .withExtraTitle(new UxUseCaseTitle(
            context.getUseCase(UxAdminUseCaseName.LoadingSchemas), schemaName,
            UxAdminUseCaseRepository.asBookmark(SchemaInfo.createQueryUrl(schemaId))))
        .withActions(actions)
        .build(true);
  }

  /**
   * For a factory file that cannot be read as a schema. It has no name, so the path is used as the
   * title and the delete action is tied to the InvalidSchemas list.
   */
  public static UxUseCase createUseCaseForInvalid(UxQueryContext context, UxSchemaFactoryFile factoryFile) {
    UxBabylonService babylon = context.getUxBabylonService();
    String schemaPath = factoryFile.relativePath();
    List<UxAction> actions = SchemaInfo.createActions(context);
    actions.add(UxDeleteSchemaFileQueryMeta.createAction(context, schemaPath, context.getUseCase(UxAdminUseCaseName.InvalidSchemas)));
    actions.add(UxSchemaFileQueryMeta.createAction(context, schemaPath));
    actions.add(UxDownloadSchemaFileQueryMeta.createAction(context, schemaPath));
    // A null name with a real path still gives a URL carrying the path.
    UxSchemaId schemaId = new UxSchemaId(null, schemaPath);
    return new UxUseCaseBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
        .withId(UxAdminUseCaseName.SchemaInfo.name() + "-" + schemaPath)
        .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.SchemaInfo.name()))
        .withUrl(SchemaInfo.createQueryUrl(schemaId))
        .withExtraTitle(new UxUseCaseTitle(
            context.getUseCase(UxAdminUseCaseName.InvalidSchemas), schemaPath,
            UxAdminUseCaseRepository.asBookmark(SchemaInfo.createQueryUrl(schemaId))))
        .withActions(actions)
        .build(true);
  }

  /**
   * Fallback page when no schema is selected. It has no caption or extra title, and its id is the
   * enum constant itself rather than a path-based string.
   */
  public static UxUseCase createUseCaseForNothing(UxQueryContext context) {
    List<UxAction> actions = SchemaInfo.createActions(context);
    return new UxUseCaseBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
        .withId(UxAdminUseCaseName.SchemaInfo)
        .withUrl(SchemaInfo.createQueryUrl((UxSchemaId) null))
        .withActions(actions)
        .build(true);
  }
}
