/*
 * Builds the meta information a reporting client loads at start-up and returns it as a one-cell
 * GVI data table. The data covers the server version, feature flags, application permissions,
 * editor folder locations, user details, the console URL and application list, the environment,
 * locales with their number separators, print paper sizes and ratios, and optionally the list of
 * authorized schemas and cubes plus a detailed description of one named schema. doExecute works
 * out a skip flag from withoutSchemaInfo and the inherited version and passes it to each setup
 * method, so most sections can come back empty. setupMetaInfoJson then puts every section under a
 * fixed key. The schema description walks cubes, dimensions, hierarchies and levels under the
 * caller's permissions, reading the schema in READ lock mode, and totals member counts per
 * hierarchy in an array that each level adds to.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.common.collection.CdPair;
import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapAIFeature;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIProfile;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapDashboardsFeature;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;
import rallemex.iccube.cluster.shared.schema.S_NonEmptyBehavior;
import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.gwt.server.reporting.component.OlapReportConfigFileType;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.cube.OlapCubeInfo;
import rallemex.iccube.olap.entity.OlapEntitySubType;
import rallemex.iccube.olap.entity.cmember.IOlapCalculatedMembers;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.dimension.OlapDimensionMeta;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperties;
import rallemex.iccube.olap.entity.properties.member.OlapUserDefinedMemberProperty;
import rallemex.iccube.olap.entity.special.time.OlapTimeDimension;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutors;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.eval.set.OlapSetDeclaration;
import rallemex.iccube.olap.eval.set.OlapSetInfoEx;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaInfo;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviException;
import rallemex.iccube.server.gvi.request.common.errors.GviSchemaNotFoundException;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoCube;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoCubeDimension;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoCubeHierarchy;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoCubeLevel;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoCubeMeasure;
import rallemex.iccube.server.gvi.request.report.meta.GviReportingMetaInfoSet;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperRatio;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSize;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSizes;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.ux.admin.queries.users.UxUserPhotoQueryMeta;
import rallemex.iccube.ux.common.app.UxApp;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A single query answers with the whole meta-information object; the schema name (getSchema) and
 * version come from GviSchemaOlapEngineQuery, and the two repository hooks overridden here are
 * what setupGizmoEditorInfoJson uses to reach the docs repository.
 */
public class GviGetReportingMetaInfoQuery extends GviSchemaOlapEngineQuery {
  /**
   * When true, the schema list, the cube list and the schemaInfo entry are all left out, and skip
   * is forced to false, so every client section is filled in instead.
   */
  private final boolean withoutSchemaInfo;

  /**
   * schema may be null; doExecute then adds no schemaInfo key, although the schema and cube lists
   * are still built unless withoutSchemaInfo or a version rules them out.
   */
  public GviGetReportingMetaInfoQuery(String uuid, @Nullable String schema, boolean withoutSchemaInfo, boolean withWidgetTemplates) {
    super(uuid, schema);
    this.withoutSchemaInfo = withoutSchemaInfo;
  }

  @Override
  public boolean isForMdxConsole() {
    return true;
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "GVI Get Reporting Meta Info";
  }

  /**
   * True exactly when the inherited version is non-null; doExecute uses this to decide the skip
   * flag, to leave out the schema and cube lists, and to empty the paper ratios.
   */
  protected boolean isReportingMF() {
    return version != null;
  }

  @Override
  protected GviResponse doExecute(GviQueryContext queryContext) throws OlapMissingSchemaException, GviException {
    IcCubeServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
    IcCubePrintComponentConfiguration printConfiguration = requestContext.getPrintConfiguration();

    OlapEngineRequestContext olapEngineRequestContext = queryContext.getOlapEngineRequestContext();

    // Example: with a version set and withoutSchemaInfo false, skip is true, so the client
    // sections come back as empty maps or lists and only the named schema's description carries
    // data; with a version set and withoutSchemaInfo true, skip is false, so the client sections
    // are filled and no schema data is added.
    boolean skip = isReportingMF() && !withoutSchemaInfo;

    if (OlapLoggers.GVI_REQUEST_META.isInfoEnabled()) {
      OlapLoggers.GVI_REQUEST_META.info("[GVI] reporting meta-info [withoutSchemaInfo:" + withoutSchemaInfo + "] [schema:" + getSchema() + "] [skip:" + skip + "] [print:" + (printConfiguration != null) + "]");
    }

    // Each setup method returns a new empty map or list, never null, when skip is true, so these
    // keys still appear in the result with empty values.
    Map<String, Object> versionJson = setupVersionJson(skip);
    Map<String, Object> featuresJson = setupFeaturesJson(requestContext, skip);
    Map<String, Object> appPermsJson = setupAppPermsJson(queryContext, skip);
    // The same helper runs once per gizmo type, giving the dashboard, application, gadget and
    // query editors their own folder maps; each call builds a new repository context.
    Map<String, Object> editorInfoJson = setupGizmoEditorInfoJson(queryContext, OlapDocsGizmoEntityType.DASHBOARD, skip);
    Map<String, Object> appEditorInfoJson = setupGizmoEditorInfoJson(queryContext, OlapDocsGizmoEntityType.APPLICATION, skip);
    Map<String, Object> gadgetEditorInfoJson = setupGizmoEditorInfoJson(queryContext, OlapDocsGizmoEntityType.GADGET, skip);
    Map<String, Object> queryEditorInfoJson = setupGizmoEditorInfoJson(queryContext, OlapDocsGizmoEntityType.QUERY, skip);
    Map<String, Object> userJson = setupUserJson(queryContext, skip);
    Map<String, Object> consoleJson = setupConsoleJson(queryContext, skip);
    List<Object> appsJson = setupAppsJson(queryContext, skip);
    Map<String, Object> envJson = setupEnvJson(queryContext, skip);
    List<Object> localesJson = setupLocalesJson(queryContext, skip);
    List<Object> paperSizesJson = setupPaperSizesJson(printConfiguration, skip);
    // Ratios are gated on isReportingMF alone rather than on skip, so they are empty whenever a
    // version is set, even when withoutSchemaInfo is true and the other sections are filled.
    List<Object> paperRatiosJson = setupPaperRatiosJson(printConfiguration, isReportingMF());

    List<Object> schemasJson;
    List<Object> cubesJson;
    SchemaInfoJson schemaJson;

    // Three outcomes: withoutSchemaInfo gives no schema data at all; a set version gives no lists
    // but still describes the named schema; otherwise both the authorized lists and the named
    // schema are built.
    if (withoutSchemaInfo) {
      schemasJson = null;
      cubesJson = null;
      schemaJson = null;
    } else {
      if (isReportingMF()) {
        schemasJson = null;
        cubesJson = null;
      } else {
        if (OlapLoggers.GVI_REQUEST_META.isInfoEnabled()) {
          OlapLoggers.GVI_REQUEST_META.info("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving schema/cube list");
        }

        // The inherited lookup returns only the schemas this request may see; the one list feeds
        // both the flat schema list and the cube list grouped by schema, so the two stay in step.
        List<OlapSchemaInfo> allSchemas = getAuthorizedSchemaInfos(olapEngineRequestContext);

        if (OlapLoggers.GVI_REQUEST_META.isInfoEnabled()) {
          OlapLoggers.GVI_REQUEST_META.info("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving schema/cube list completed");
        }

        schemasJson = setupSchemasJson(allSchemas);
        cubesJson = setupCubesJson(allSchemas);
      }

      if (OlapLoggers.GVI_REQUEST.isInfoEnabled()) {
        OlapLoggers.GVI_REQUEST.info("[GVI] reporting meta-info [schema:" + getSchema() + "] setup JSON");
      }

      // No schema name means no schemaInfo key; a schema that cannot be loaded makes
      // setupSchemaJson throw GviSchemaNotFoundException, which ends the whole request rather than
      // giving a partial answer.
      schemaJson = (getSchema() == null ? null : setupSchemaJson(olapEngineRequestContext));
    }

    Map<String, Object> aiJson = setupAIJson(requestContext, skip);

    // The null schema and cube lists are still stored as keys with null values in the HashMap;
    // only schemaInfo is left out when null.
    Map<String, Object> metaInfoJson = setupMetaInfoJson(
        aiJson, consoleJson, appsJson, envJson, localesJson,
        versionJson, featuresJson, appPermsJson,
        editorInfoJson, appEditorInfoJson, gadgetEditorInfoJson, queryEditorInfoJson, userJson,
        paperSizesJson, paperRatiosJson, schemasJson, cubesJson, schemaJson);

    if (OlapLoggers.GVI_REQUEST.isInfoEnabled()) {
      OlapLoggers.GVI_REQUEST.info("[GVI] reporting meta-info [schema:" + getSchema() + "] setup data-table");
    }

    // The whole object travels as a single OBJECT cell in one row under the column id meta-info,
    // so the client reads exactly one value.
    GviTable table = new GviTable();
    table.addColumn(new GviColumnDescription("meta-info", "OBJECT", "Meta. Info"));

    GviTableRow row = new GviTableRow();
    row.addCell(metaInfoJson);

    table.addRow(row);

    if (OlapLoggers.GVI_REQUEST.isInfoEnabled()) {
      OlapLoggers.GVI_REQUEST.info("[GVI] reporting meta-info [schema:" + getSchema() + "] completed");
    }

    return new GviDataTableResponse(queryContext, table);
  }

  /**
   * Empty when skip is set or AI is not active for the request; otherwise four booleans taken from
   * the current role's allowed AI features. Example: a role allowed only Chatbot yields
   * chatAssistant true and mdxIdeAssistant, dashboardEditorAssistant and dashboardAssistant false.
   */
  private Map<String, Object> setupAIJson(IcCubeServerRequestContext requestContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    if (!requestContext.isAIActive()) {
      return new HashMap<>();
    }

    OlapRolePermissions perms = requestContext.getCurrentPermissions();
    OlapRoleFlatAIProfile ai = perms.getAIPermissions();

    Set<OlapAIFeature> features = ai.getAllowedFeatures();

    Map<String, Object> sb = new HashMap<>();
    sb.put("chatAssistant", features.contains(OlapAIFeature.Chatbot));
    sb.put("mdxIdeAssistant", features.contains(OlapAIFeature.MDX_IDE));
    sb.put("dashboardEditorAssistant", features.contains(OlapAIFeature.DashboardEditor));
    sb.put("dashboardAssistant", features.contains(OlapAIFeature.Dashboard));

    return sb;
  }

  /**
   * Builds the repository context from the server request context and the inherited version;
   * setupGizmoEditorInfoJson calls this for every gizmo type, so each call gets its own context.
   */
  @Override
  protected IOlapDocsRequestContext createRepositoryContext(GviQueryContext queryContext) {
    IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
    return new OlapReportRepositoryRequestContext(serverRequestContext, version, true);
  }

  /**
   * Resolves the docs repository through the application context, keyed on the runtime form of
   * this query context.
   */
  @Override
  protected OlapDocsRepository getDocsRepository(GviQueryContext queryContext) {
    IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
    return serverRequestContext.getApplicationContext().getDocsRepository(queryContext.asRuntimeContext());
  }

  /**
   * Puts each section under the key the client reads: the four editor maps go under editorInfo,
   * appEditorInfo, gadgetEditorInfo and queryEditorInfo, matching dashboards, applications,
   * gadgets and queries in doExecute.
   */
  private Map<String, Object> setupMetaInfoJson(Map<String, Object> aiJson, Map<String, Object> consoleJson, List<Object> appsJson, Map<String, Object> envJson, List<Object> localesJson, Map<String, Object> versionInfoJson, Map<String, Object> featuresJson, Map<String, Object> appPermsJson,
                                                Map<String, Object> editorInfoJson, Map<String, Object> appEditorInfoJson, Map<String, Object> gadgetEditorInfoJson, Map<String, Object> queryEditorInfoJson,
                                                Map<String, Object> userInfoJson,
                                                List<Object> paperSizesJson, List<Object> paperRatiosJson,
                                                List<Object> schemasInfoJson, List<Object> cubesInfoJson,
                                                @Nullable SchemaInfoJson schemaInfoJson) {
    Map<String, Object> sb = new HashMap<>();
    sb.put("ai", aiJson);
    sb.put("consoleInfo", consoleJson);
    sb.put("appsInfo", appsJson);
    sb.put("envInfo", envJson);
    sb.put("localesInfo", localesJson);
    sb.put("versionInfo", versionInfoJson);
    sb.put("features", featuresJson);
    sb.put("appPerms", appPermsJson);
    sb.put("editorInfo", editorInfoJson);
    sb.put("appEditorInfo", appEditorInfoJson);
    sb.put("gadgetEditorInfo", gadgetEditorInfoJson);
    sb.put("queryEditorInfo", queryEditorInfoJson);
    sb.put("userInfo", userInfoJson);
    sb.put("paperSizes", paperSizesJson);
    sb.put("paperRatios", paperRatiosJson);
    sb.put("schemasInfo", schemasInfoJson);
    sb.put("cubesInfo", cubesInfoJson);
    if (schemaInfoJson != null) {
      sb.put("schemaInfo", schemaInfoJson);
    }
    return sb;
  }

  /**
   * raw holds the full version string, and major, minor and patch repeat its numeric parts so the
   * client need not parse it.
   */
  private Map<String, Object> setupVersionJson(boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    CdVersion version = IcCubeServerVersion.get();

    Map<String, Object> sb = new HashMap<>();
    sb.put("raw", version.asString());
    sb.put("major", version.major());
    sb.put("minor", version.minor());
    sb.put("patch", version.patch());
    return sb;
  }

  /**
   * sessionLess, configurationType, logoutRedirectUrl, withParseMdx and printTimeout are added
   * only when they apply, so the client must read a missing key as off or unset. The four tidy
   * limits, maxFormContentSize and printWithMultiPartFormData are present in every non-skipped
   * answer.
   */
  private Map<String, Object> setupFeaturesJson(IcCubeServerRequestContext requestContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    IcCubeServerApplicationContext appContext = requestContext.getApplicationContext();

    IcCubeServerConfiguration conf = appContext.getConfiguration();
    OlapReportingComponentConfiguration reporting = conf.getReportingConfiguration();
    // With no reporting configuration, configurationType stays null and its key is left out;
    // otherwise the enum constant name is sent.
    OlapReportConfigFileType configurationType = reporting != null ? reporting.getConfigurationType() : null;

    IOlapAuthenticationService authentication = appContext.getAuthenticationService();
    // A logout redirect URL that is null or blank is not sent.
    String logoutRedirectUrl = authentication.getLogoutRedirectUrl();

    IcCubePrintService printService = requestContext.getPrintService();
    // The print timeout is read through an optional print service and its optional configuration;
    // a null anywhere in that chain drops the printTimeout key.
    IcCubePrintComponentConfiguration printConfiguration = printService != null ? printService.getConfiguration() : null;
    Integer printTimeout = printConfiguration != null ? printConfiguration.getTimeout() : null;

    IcCubeServerProperties props = requestContext.getServerProperties();

    Map<String, Object> sb = new HashMap<>();

    if (requestContext.isSessionLess()) {
      sb.put("sessionLess", true);
    }

    if (configurationType != null) {
      sb.put("configurationType", configurationType.name());
    }
    if (CdStringUtils.isNotNullAndNotBlank(logoutRedirectUrl)) {
      sb.put("logoutRedirectUrl", logoutRedirectUrl);
    }
    if (props.isMdxParseMeta()) {
      sb.put("withParseMdx", true);
    }

    // The tidy limits come from the MDX executors of this request's engine session, not from the
    // static server configuration read above.
    OlapEngineSessionContext session = requestContext.getOlapEngineRequestContext().getSessionContext();

    OlapMdxExecutors executors = session.getMdxExecutors();

    int tidyMaterializedAxisTupleCount = executors.getTidyMaterializedAxisTupleCountMax(null);
    int tidyRowCount = executors.getTidyRowCountMax(null);
    int tidyColumnCount = executors.getTidyColumnCountMax(null);
    int tidyCellCount = executors.getTidyCellCountMax(null);

    sb.put("tidyMaterializedAxisTupleCount", tidyMaterializedAxisTupleCount);
    sb.put("tidyRowCount", tidyRowCount);
    sb.put("tidyColumnCount", tidyColumnCount);
    sb.put("tidyCellCount", tidyCellCount);
    sb.put("maxFormContentSize", appContext.getHttpMaxFormContentSize());
    sb.put("printWithMultiPartFormData", true);
    if (printTimeout != null) {
      sb.put("printTimeout", printTimeout);
    }

    return sb;
  }

  /**
   * meta carries the powered-by text, printServer is true only when a print service exists and
   * reports that printing on the server is available, and editor.deniedFeatures lists the enum
   * names of the dashboard features the current role may not use.
   */
  private Map<String, Object> setupAppPermsJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    IcCubeServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
    IcCubePrintService service = requestContext.getPrintService();

    boolean printService = (service != null) && service.isPrintOnServerAvailable();

    String poweredBy = requestContext.getPoweredBy();

    Map<String, Object> sb = new HashMap<>();
    sb.put("meta", poweredBy);
    sb.put("printServer", printService);

    OlapRolePermissions perms = requestContext.getCurrentPermissions();
    OlapRoleFlatDashboardsProfile dashboards = perms.getDashboardsPermissions();

    // The denied set is copied into a list and sent as plain enum names, so the client compares
    // strings.
    List<OlapDashboardsFeature> features = new ArrayList<>(dashboards.getDeniedFeatures());

    Map<String, Object> editorJSON = new HashMap<>();

    List<Object> featuresJSON = new ArrayList<>();
    for (OlapDashboardsFeature feature : features) {
      featuresJSON.add(feature.name());
    }

    editorJSON.put("deniedFeatures", featuresJSON);

    sb.put("editor", editorJSON);

    return sb;
  }

  /**
   * Stores {name: caption, path} under the given key, or nothing when path is null, so a folder
   * whose path could not be resolved simply does not appear.
   */
  private void addDirInfo(Map<String, Object> sb, String name, String caption, @Nullable String path) {
    if (path != null) {
      Map<String, String> obj = new HashMap<>();
      obj.put("name", caption);
      obj.put("path", path);

      sb.put(name, obj);
    }
  }

  /**
   * Describes the folders an editor of the given gizmo type offers: shared, myDrive and, for doc
   * administrators, users. Repository paths are taken relative to the type's gizmo root, then
   * turned into the repository's logical simple path form.
   */
  private Map<String, Object> setupGizmoEditorInfoJson(GviQueryContext queryContext, OlapDocsGizmoEntityType type, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();

    OlapBabylonService babylonService = requestContext.getBabylonService();
    IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
    OlapDocsRepository repository = getDocsRepository(queryContext);

    OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);

    Map<String, Object> sb = new HashMap<>();

    // Any OlapDocsErrorException is logged and the entries added so far are kept. Example: if only
    // the users lookup fails, shared and myDrive are still returned; if the root lookup fails, the
    // map is empty.
    try {
      Node root = gizmos.gizmosRoot(repositoryContext);
      Node node = gizmos.gizmosRootShared(repositoryContext);

      // The shared folder is expressed relative to the gizmo root, then converted by the
      // repository into the logical form the client sends back.
      OlapPath path = node.getPath().relativeTo(root.getPath());

      String sPath = repository.toLogicalSimplePath(repositoryContext, false, path.toSimplePath());

      addDirInfo(sb, "shared", babylonService.translate("docsShared"), sPath);
      // myDrive is a fixed logical path rather than one looked up in the repository, so it is
      // listed even when the user's own folder has not been looked up.
      String myDrivePath = "myDrive:";

      addDirInfo(sb, "myDrive", babylonService.translate("docsMyDrive"), myDrivePath);

      // Only doc administrators get the users folder entry.
      if (repositoryContext.isDocAdministrator()) {
        Node usersRoot = gizmos.gizmosRoot(repositoryContext);
        Node usersNode = gizmos.gizmosRootUsers(repositoryContext);

        OlapPath usersPath = usersNode.getPath().relativeTo(usersRoot.getPath());

        String sUsersPath = repository.toLogicalSimplePath(repositoryContext, false, usersPath.toSimplePath());

        addDirInfo(sb, "users", babylonService.translate("docsUsers"), sUsersPath);
      }
    } catch (OlapDocsErrorException ex) {
      OlapLoggers.GVI_REQUEST_META.error("[GVI] could not retrieve " + type + " editor folders", ex);
    }

    return sb;
  }

  /**
   * Gathers identity, tenant, locale, number separators and permission strings for the current
   * user; the user revision is sent both on its own and as part of the photo URL.
   */
  private Map<String, Object> setupUserJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    OlapEngineRequestContext engineReqContext = queryContext.getOlapEngineRequestContext();

    Map<String, Object> sb = new HashMap<>();

    IcCubeGviServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
    IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
    IcCubeServerApplicationContext applicationContext = sessionContext.getApplicationContext();

    String revision = getUserRevision(applicationContext);
    sb.put("revision", revision);

    // The revision is passed into the photo URL builder along with the user name.
    UxUrl userPhoto = UxUserPhotoQueryMeta.UserPhoto.createQueryUrlForReport(engineReqContext.getUserName(), revision);
    String userPhotoUrl = userPhoto.toUrl();
    sb.put("photo", userPhotoUrl);

    OlapTenant userTenant = engineReqContext.getUserTenant();
    // The tenant key appears only when the engine context has a user tenant.
    if (userTenant != null) {
      sb.put("tenant", userTenant.getName());
    }

    sb.put("name", engineReqContext.getUserName());
    sb.put("role", engineReqContext.getUserRoleName());

    String authType = engineReqContext.getUser().getAuthType();
    sb.put("authType", authType);

    Locale locale = engineReqContext.getSessionContext().getUserLocale();
    // Sent in Locale.toString form, for example en_US for English in the United States.
    sb.put("locale", locale.toString());

    // Uses the same rule as the locale list, so the user's separators match the entry for that
    // locale there.
    Separators separators = Separators.getSeparators(engineReqContext, locale);

    sb.put("decimalSeparator", separators.decimalSeparator);
    sb.put("thousandSeparator", separators.thousandSeparator);

    OlapRoleApplicationPermissions perms = engineReqContext.getApplicationPermissions();

    String dashboard = perms.getDashboardJavascriptInfo();
    sb.put("perms", dashboard);

    // adminPerms is present only for administrators or doc administrators; other users get no such
    // key.
    if (requestContext.isAdministrator() || requestContext.isDocAdministrator()) {
      sb.put("adminPerms", "editor");
    }

    String application = perms.getDashboardApplicationJavascriptInfo();
    sb.put("applicationPerms", application);

    String dataSources = perms.getDashboardDataSourcesJavascriptInfo();
    sb.put("dataSourcesPerms", dataSources);

    String gadget = perms.getGadgetJavascriptInfo();
    sb.put("gadgetPerms", gadget);

    // mdxConsolePerms is set to writer only when the MDX IDE is enabled; otherwise the key is
    // missing.
    if (perms.isMdxIdeEnabled()) {
      sb.put("mdxConsolePerms", "writer");
    }

    return sb;
  }

  private String getUserRevision(IcCubeServerApplicationContext applicationContext) {
    return applicationContext.getUserRevision();
  }

  /**
   * Empty when skip is set, when there is no print configuration, or when it has no paper sizes.
   * Each paper becomes a map whose id and name both hold the paper name, with width, height and
   * the four margins from the Ex getters and its unit.
   */
  private List<Object> setupPaperSizesJson(@Nullable IcCubePrintComponentConfiguration conf, boolean skip) {
    if (skip) {
      return new ArrayList<>();
    }

    List<IcCubePaperSize> papers;

    if (conf != null) {
      IcCubePaperSizes paperSizes = conf.getPaperSizes();
      papers = paperSizes != null ? paperSizes.getPaperSizes() : Collections.emptyList();
    } else {
      papers = Collections.emptyList();
    }

    List<Object> sb = new ArrayList<>();
    for (IcCubePaperSize paper : papers) {
      Map<String, Object> obj = new HashMap<>();
      obj.put("id", paper.getName());
      obj.put("name", paper.getName());
      obj.put("width", paper.getWidthEx());
      obj.put("height", paper.getHeightEx());
      obj.put("marginTop", paper.getMarginTopEx());
      obj.put("marginBottom", paper.getMarginBottomEx());
      obj.put("marginLeft", paper.getMarginLeftEx());
      obj.put("marginRight", paper.getMarginRightEx());
      obj.put("units", paper.getUnit());

      sb.add(obj);
    }
    return sb;
  }

  /**
   * Empty when skip is true, when there is no print configuration or when it has no paper sizes;
   * doExecute passes isReportingMF here. Each ratio becomes a {name, ratio} map in configuration
   * order.
   */
  private List<Object> setupPaperRatiosJson(@Nullable IcCubePrintComponentConfiguration conf, boolean skip) {
    if (skip) {
      return new ArrayList<>();
    }

    List<IcCubePaperRatio> ratios;

    if (conf != null) {
      IcCubePaperSizes papers = conf.getPaperSizes();
      ratios = papers != null ? papers.getRatios() : new ArrayList<>();
    } else {
      ratios = new ArrayList<>();
    }

    List<Object> sb = new ArrayList<>();
    for (IcCubePaperRatio ratio : ratios) {
      Map<String, Object> obj = new HashMap<>();
      obj.put("name", ratio.getName());
      obj.put("ratio", ratio.getRatio());

      sb.add(obj);
    }
    return sb;
  }

  /**
   * One entry per authorized schema, with uniqueName and name both holding the schema name.
   */
  private List<Object> setupSchemasJson(List<OlapSchemaInfo> allSchemas) {
    List<Object> sb = new ArrayList<>();
    for (OlapSchemaInfo schema : allSchemas) {
      Map<String, String> obj = new HashMap<>();
      obj.put("uniqueName", schema.getName());
      obj.put("name", schema.getName());

      sb.add(obj);
    }
    return sb;
  }

  /**
   * One entry per schema in the order of allSchemas, shaped {schema: name, cubes: [...]}, so cubes
   * of different schemas with the same name stay apart.
   */
  private List<Object> setupCubesJson(List<OlapSchemaInfo> allSchemas) {
    List<Object> sb = new ArrayList<>();

    for (OlapSchemaInfo schema : allSchemas) {
      Map<String, Object> obj = new HashMap<>();
      obj.put("schema", schema.getName());
      obj.put("cubes", doSetupCubesJson(schema.getCubes()));

      sb.add(obj);
    }

    return sb;
  }

  /**
   * uniqueName and name both carry the cube name, while caption carries the cube's own caption.
   */
  private List<Object> doSetupCubesJson(List<OlapCubeInfo> cubes) {
    List<Object> sb = new ArrayList<>();
    for (OlapCubeInfo cube : cubes) {
      Map<String, Object> obj = new HashMap<>();
      obj.put("uniqueName", cube.getName());
      obj.put("name", cube.getName());
      obj.put("caption", cube.getCaption());

      sb.add(obj);
    }
    return sb;
  }

  private OlapRoleApplicationPermissions getApplicationPermissions(GviQueryContext queryContext) {
    OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
    return engineRequestContext.getApplicationPermissions();
  }

  /**
   * Admin counts as enabled when any one of monitoring, alerts or report document management is
   * allowed; a role with only alerts enabled still gets the admin application enabled.
   */
  private boolean isAppAdminEnabled(GviQueryContext queryContext) {
    OlapRoleApplicationPermissions perms = getApplicationPermissions(queryContext);
    return perms.isMonitoringEnabled() || perms.isAlertEnabled() || perms.isReportDocManagementEnabled();
  }

  private boolean isAppBuilderEnabled(GviQueryContext queryContext) {
    OlapRoleApplicationPermissions perms = getApplicationPermissions(queryContext);
    return perms.isBuilderEnabled();
  }

  private boolean isAppMdxIdeEnabled(GviQueryContext queryContext) {
    OlapRoleApplicationPermissions perms = getApplicationPermissions(queryContext);
    return perms.isMdxIdeEnabled();
  }

  private boolean isAppReportingEnabled(GviQueryContext queryContext) {
    OlapRoleApplicationPermissions perms = getApplicationPermissions(queryContext);
    return perms.isReportingEnabled();
  }

  /**
   * Turns a UxApp into the {id, caption, url, enabled} map used in the application list, with the
   * URL written out as a string.
   */
  private Map<String, Object> setupAppJson(UxApp app) {
    Map<String, Object> sb = new HashMap<>();
    sb.put("id", app.id);
    sb.put("caption", app.caption);
    sb.put("url", app.url.toUrl());
    sb.put("enabled", app.enabled);
    return sb;
  }

  /**
   * Only the console URL is sent, with a trailing slash added after the console path.
   */
  private Map<String, Object> setupConsoleJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    Map<String, Object> sb = new HashMap<>();

    String consoleURL = UxUrlConstants.APP_URL_CONSOLE.toUrl() + "/";

    sb.put("url", consoleURL);
    return sb;
  }

  /**
   * Five entries in fixed order: admin, builder, mdxConsole, dashboards, help. Captions are
   * translated for the request locale through a REST UxBabylonService, help is always enabled, and
   * the others follow the role's application permissions.
   */
  private List<Object> setupAppsJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new ArrayList<>();
    }

    Locale locale = queryContext.getOlapEngineRequestContext().getLocale();

    UxBabylonService babylon = new UxBabylonService(UxApi.REST, locale);

    List<Object> sb = new ArrayList<>();
    sb.add(setupAppJson(new UxApp("admin", babylon.translate("appAdmin"), UxUrlConstants.APP_URL_ADMIN, isAppAdminEnabled(queryContext))));
    sb.add(setupAppJson(new UxApp("builder", babylon.translate("appBuilder"), UxUrlConstants.APP_URL_BUILDER, isAppBuilderEnabled(queryContext))));
    sb.add(setupAppJson(new UxApp("mdxConsole", babylon.translate("appMdxConsole"), UxUrlConstants.APP_URL_MDX, isAppMdxIdeEnabled(queryContext))));
    sb.add(setupAppJson(new UxApp("dashboards", babylon.translate("appDashboards"), UxUrlConstants.APP_URL_DASHBOARDS, isAppReportingEnabled(queryContext))));
    sb.add(setupAppJson(new UxApp("help", babylon.translate("appHelp"), UxUrlConstants.APP_URL_HELP, true)));

    return sb;
  }

  /**
   * name and color are stored even when the configuration leaves them null; tenant is added only
   * when multi-tenancy is on and the query has a user tenant.
   */
  private Map<String, Object> setupEnvJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new HashMap<>();
    }

    IcCubeGviServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
    IcCubeServerApplicationContext applicationContext = requestContext.getApplicationContext();

    IcCubeServerConfiguration configuration = applicationContext.getConfiguration();

    String envName = configuration.getEnvironmentName();
    String envColor = configuration.getEnvironmentColor();

    String tenantName = null;
    if (queryContext.isWithMultiTenant()) {
      OlapTenant tenant = queryContext.getUserTenant();
      if (tenant != null) {
        tenantName = tenant.getName();
      }
    }

    Map<String, Object> sb = new HashMap<>();
    sb.put("name", envName);
    if (tenantName != null) {
      sb.put("tenant", tenantName);
    }
    sb.put("color", envColor);
    return sb;
  }

  /**
   * Per-locale data held until the list is sorted by caption; the locale name is kept both here
   * and as the key of the pair.
   */
  static class LocaleInfo {
    public final String localeInternalName;
    public final String caption;
    public final String decimalSeparator;
    public final String thousandSeparator;

    public LocaleInfo(String localeInternalName, String caption, String decimalSeparator, String thousandSeparator) {
      this.localeInternalName = localeInternalName;
      this.caption = caption;
      this.decimalSeparator = decimalSeparator;
      this.thousandSeparator = thousandSeparator;
    }
  }

  /**
   * Lists every locale the JVM offers, except those whose toString is blank, each with a caption
   * and number separators, sorted by caption.
   */
  private List<Object> setupLocalesJson(GviQueryContext queryContext, boolean skip) {
    if (skip) {
      return new ArrayList<>();
    }

    Locale[] locales = Locale.getAvailableLocales();

    OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
    requestContext.getBabylonService();

    List<CdPair<String, LocaleInfo>> infos = new ArrayList<>();

    for (Locale locale : locales) {
      String localeInternalName = locale.toString();
      if (!CdStringUtils.isNullOrBlank(localeInternalName)) {
        // The caption is the locale's name in its own language, for example Locale.FRENCH gives
        // français.
        String caption = locale.getDisplayName(locale);

        // Separators go through the request context's numeric formatting locale, so an override
        // there changes every entry the same way.
        Separators separators = Separators.getSeparators(requestContext, locale);

        infos.add(new CdPair<>(localeInternalName,
            new LocaleInfo(localeInternalName, caption, separators.decimalSeparator, separators.thousandSeparator)
        ));
      }
    }

    // Sorted with String natural order, which compares UTF-16 code units and is case-sensitive
    // rather than using a locale collator.
    infos.sort(Comparator.comparing(pair -> pair.snd.caption));

    List<Object> sb = new ArrayList<>();
    for (CdPair<String, LocaleInfo> locale : infos) {
      Map<String, String> obj = new HashMap<>();
      obj.put("locale", locale.fst);
      obj.put("caption", locale.snd.caption);
      obj.put("decimalSeparator", locale.snd.decimalSeparator);
      obj.put("thousandSeparator", locale.snd.thousandSeparator);

      sb.add(obj);
    }

    return sb;
  }

  /**
   * Public and static so other code can derive decimal and grouping separators with the same
   * locale rule.
   */
  public static class Separators {
    final public String decimalSeparator;
    final public String thousandSeparator;

    public Separators(String decimalSeparator, String thousandSeparator) {
      this.decimalSeparator = decimalSeparator;
      this.thousandSeparator = thousandSeparator;
    }

    /**
     * The requested locale is first replaced by the context's numeric formatting locale, then
     * Java's DecimalFormatSymbols gives one-character separators; for Locale.GERMANY with no
     * override that is decimal "," and thousand ".".
     */
    public static Separators getSeparators(OlapEngineRequestContext context, Locale locale) {
      locale = context.getLocaleForFormattingNumeric(locale);

      DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
      return new Separators(String.valueOf(symbols.getDecimalSeparator()), String.valueOf(symbols.getGroupingSeparator()));
    }
  }

  /**
   * Serialized as the schemaInfo value. Each timestamp is kept both as epoch milliseconds and as a
   * formatted string, and the two of a pair are null together when the source Date is null; sets
   * and cubes are filled by setupSchemaJson after construction.
   */
  static class SchemaInfoJson {
    final String name;
    @Nullable
    final Long schemaLastRefreshTimestamp;
    @Nullable
    final String schemaLastRefreshTime_ISO_8601;
    @Nullable
    final Long schemaLastDataUpdateTimestamp;
    @Nullable
    final String schemaLastDataUpdateTime_ISO_8601;
    final String hierarchyUniqueNameStyle;
    final String measuresName;
    final String measuresCaption;

    final List<GviReportingMetaInfoSet> sets = new ArrayList<>();

    final List<GviReportingMetaInfoCube> cubes = new ArrayList<>();

    /**
     * hierarchyUniqueNameStyle must not be null, since only its enum name is kept.
     */
    public SchemaInfoJson(String name, @Nullable Date schemaLastRefreshTimestamp, @Nullable Date schemaLastDataUpdateTimestamp, OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle, String measuresName, String measuresCaption) {
      this.name = name;

      if (schemaLastRefreshTimestamp != null) {
        this.schemaLastRefreshTimestamp = schemaLastRefreshTimestamp.getTime();
        schemaLastRefreshTime_ISO_8601 = CdTimeUtils.formatServerTimeForJavascript(schemaLastRefreshTimestamp);
      } else {
        this.schemaLastRefreshTimestamp = null;
        this.schemaLastRefreshTime_ISO_8601 = null;
      }

      if (schemaLastDataUpdateTimestamp != null) {
        this.schemaLastDataUpdateTimestamp = schemaLastDataUpdateTimestamp.getTime();
        schemaLastDataUpdateTime_ISO_8601 = CdTimeUtils.formatServerTimeForJavascript(schemaLastDataUpdateTimestamp);
      } else {
        this.schemaLastDataUpdateTimestamp = null;
        this.schemaLastDataUpdateTime_ISO_8601 = null;
      }

      this.hierarchyUniqueNameStyle = hierarchyUniqueNameStyle.name();
      this.measuresName = measuresName;
      this.measuresCaption = measuresCaption;
    }
  }

  /**
   * Loads the requested schema and its cubes in READ lock mode, describes each cube's dimensions
   * and its stored and calculated measures under the caller's permissions, then adds the schema's
   * named sets. An OlapMissingSchemaException from either load becomes a
   * GviSchemaNotFoundException carrying the schema name.
   */
  private SchemaInfoJson setupSchemaJson(OlapEngineRequestContext olapEngineRequestContext) throws GviSchemaNotFoundException {
    if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
      OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving schema meta-info");
    }

    try {
      OlapSchema schema = getExistingLoadedSchema(olapEngineRequestContext, IcCubeSchemaAccessLockMode.READ);

      // One schema permission object governs cubes, dimensions, sets and set info below, so
      // everything returned is limited to what the current role may see.
      IOlapSchemaPermission schemaPermission = olapEngineRequestContext.getSchemaPermissions(schema);

      OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle = schema.getDefinitionFactory().getHierarchyUniqueNameStyle();

      // The measures name is fixed, while its caption is looked up in the schema localization for
      // the request locale.
      String measuresName = "Measures";
      String measuresCaption = schema.getLocalization().getCaptionEx(olapEngineRequestContext.getLocale(), "[Measures]", "Measures");

      Date schemaLastRefreshTimestamp = schema.getNullableLastRefreshTime();
      Date schemaLastDataUpdateTimestamp = schema.getNullableLastDataUpdatedTime();

      // The stored name is the one the request asked for, not a name read from the loaded schema.
      SchemaInfoJson json = new SchemaInfoJson(getSchema(), schemaLastRefreshTimestamp, schemaLastDataUpdateTimestamp, hierarchyUniqueNameStyle, measuresName, measuresCaption);

      if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
        OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube(s)");
      }

      // A null cube collection leaves cubes empty, while sets are still listed.
      Collection<OlapCube> cubes = getLoadedCubes(olapEngineRequestContext, IcCubeSchemaAccessLockMode.READ);
      if (cubes != null) {
        for (OlapCube cube : cubes) {
          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] meta-info");
          }

          IOlapCubePermission cPerms = schemaPermission.getCubePermissions(cube);
          IOlapDimensionsPermission dPerms = schemaPermission.getDimensionsPermissions(cube);
          // Names for everything in this cube are resolved through a naming context derived from
          // the dimension permissions.
          OlapNameContext namingContext = dPerms.getNamingContext(olapEngineRequestContext.getNameContext());

          List<GviReportingMetaInfoCubeDimension> dimensionsMETA = new ArrayList<>();

          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] dimensions");
          }

          List<OlapDimensionMeta> dimensions = cube.getDimensionsMeta(olapEngineRequestContext.getLocale(), cPerms, dPerms);

          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] hierarchies");
          }

          // hierarchy captions that occur only once in the cube
          Set<String> uniqueHierarchies = setupUniqueHierarchies(dPerms, olapEngineRequestContext.getLocale(), namingContext, dimensions);

          // A dimension is sent when it maps to at least one measure group or is visible.
          // Fact-indexing dimensions count as hidden unless flagged always visible for reporting,
          // but still appear when mapped; an unmapped fact-indexing dimension without the flag is
          // skipped.
          for (OlapDimensionMeta dimension : dimensions) {
            boolean mapped = !dimension.measureGroupNames.isEmpty();
            boolean isVisible = !dimension.dimension.isFactIndexing() || dimension.dimension.isAlwaysVisibleReporting();

            if (mapped || isVisible) {
              if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
                OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] dimension [" + dimension.dimension.getNameX() + "]");
              }

              dimensionsMETA.add(setupDimension(olapEngineRequestContext, olapEngineRequestContext.getLocale(), namingContext, schema, cube, dPerms, uniqueHierarchies, dimension));
            }
          }

          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] measures");
          }

          // Measures
          List<OlapMeasureMember> measures = cube.getMeasuresDimension().getMeasureMembers(dPerms.getMemberFilter());

          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] calculated members");
          }

          // Calculated Members
          List<OlapMember> calcMembers = getCubeCalcMembers(olapEngineRequestContext, cube, dPerms.getMemberFilter());

          if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
            OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] measures & calc.measures completed");
          }

          // Dimensions have already been filtered; measures and calculated members are turned into
          // measure entries inside setupCube.
          GviReportingMetaInfoCube meta = setupCube(olapEngineRequestContext.getLocale(), namingContext, cube, dimensionsMETA, measures, calcMembers);

          json.cubes.add(meta);
        }
      }

      // estimatedSize and dimensionality come from getSetInfoEx; both are null when there is no
      // info, and an empty dimensionality is sent as null rather than as an empty value.
      List<OlapSetDeclaration> sets = schema.getSetDeclarations(schemaPermission);
      if (sets != null) {
        for (OlapSetDeclaration set : sets) {
          String setName = set.getSetName();
          String setCaption = set.getSetCaption(olapEngineRequestContext.getLocale(), schema);
          String cubeName = set.getCubeName();
          String displayFolder = set.getDisplayFolder();
          String setDescription = set.getSetDescription(olapEngineRequestContext.getLocale(), schema);
          OlapSetInfoEx info = schema.getSetInfoEx(olapEngineRequestContext.getNameContext(), schemaPermission, set);

          GviReportingMetaInfoSet meta = new GviReportingMetaInfoSet(setName, setCaption, cubeName, displayFolder, setDescription, info != null ? info.estimatedSize : null, info != null && info.dimensionality != null && !info.dimensionality.isEmpty() ? info.dimensionality : null);
          json.sets.add(meta);
        }
      }

      if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
        OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving schema meta-info completed");
      }

      return json;
    } catch (OlapMissingSchemaException ex) {
      throw new GviSchemaNotFoundException(ex.getSchemaName());
    }
  }

  /**
   * Counts every permitted hierarchy caption across all given dimensions and keeps those seen
   * exactly once. Example: two dimensions that each have a hierarchy captioned Year leave Year
   * out, while a single Month stays in. All dimensions of the cube are counted, including ones
   * setupSchemaJson later leaves out.
   */
  private Set<String> setupUniqueHierarchies(IOlapDimensionsPermission dimensionsPermission, Locale locale, OlapNameContext namingContext, List<OlapDimensionMeta> dimensions) {
    Map<String, Integer> captions = new HashMap<>();

    for (OlapDimensionMeta meta : dimensions) {
      IOlapDimensionPermission permission = dimensionsPermission.getDimensionPermissions(meta.dimension);

      List<OlapHierarchy> hierarchies = meta.dimension.getHierarchies(permission);
      for (OlapHierarchy hierarchy : hierarchies) {
        String caption = hierarchy.getCaption(locale, namingContext);

        Integer count = captions.get(caption);

        // The first sighting stores 1 and each later one adds one, so a caption appearing three
        // times ends at 3.
        if (count == null) {
          captions.put(caption, 1);
        } else {
          captions.put(caption, (count + 1));
        }
      }
    }

    Set<String> uniques = new HashSet<>();

    for (Map.Entry<String, Integer> entry : captions.entrySet()) {
      if (entry.getValue() == 1) {
        uniques.add(entry.getKey());
      }
    }

    return uniques;
  }


  /**
   * Stored measures come first, followed by the calculated members that are measures; calculated
   * members on other hierarchies are left out. The cube name is passed both as the unique name and
   * as the name.
   */
  private GviReportingMetaInfoCube setupCube(Locale locale, OlapNameContext nameContext, OlapCube cube, List<GviReportingMetaInfoCubeDimension> dimensions, List<OlapMeasureMember> measures, List<OlapMember> calcMembers) {
    String caption = cube.getCaption(locale, nameContext);
    String name = cube.getName(nameContext);

    List<GviReportingMetaInfoCubeMeasure> measuresMETA = new ArrayList<>();

    for (OlapMeasureMember measure : measures) {
      measuresMETA.add(setupMeasure(locale, nameContext, measure));
    }

    for (int idx = 0; idx < calcMembers.size(); idx++) {
      OlapMember member = calcMembers.get(idx);

      if (member.isMeasure()) {
        measuresMETA.add(setupCalcMeasure(locale, nameContext, cube, member));
      }
    }

    return new GviReportingMetaInfoCube(caption, name, name, dimensions, measuresMETA);

  }

  /**
   * Fills the dimension entry with its indexes, row count, names and mapped measure groups, then
   * one entry per hierarchy the dimension permission allows.
   */
  private GviReportingMetaInfoCubeDimension setupDimension(OlapEngineRequestContext context, Locale locale, OlapNameContext nameContext, OlapSchema schema, OlapCube cube, IOlapDimensionsPermission dimensionsPermission, Set<String> uniqueHierarchies, OlapDimensionMeta meta) {
    OlapDimension dimension = meta.dimension;

    GviReportingMetaInfoCubeDimension dim = new GviReportingMetaInfoCubeDimension();
    dim.put("dimensionalityIndex", dimension.getTupleDimensionalityIndex());

    // Only time dimensions can report definedTimeLocale at dimension level, and only when a locale
    // was defined for them.
    if (dimension instanceof OlapTimeDimension timeDimension) {
      Locale definedLocale = timeDimension.getLocale();
      if (definedLocale != null) {
        dim.put("definedTimeLocale", definedLocale.toString());
      }
    }

    dim.put("rowCount", dimension.rowCount());
    dim.put("uniqueName", dimension.getUniqueName(nameContext));
    dim.put("name", dimension.getName(nameContext));
    dim.put("caption", dimension.getCaption(locale, nameContext));

    // Descriptions that are null or blank are not sent, here and in the other setup methods.
    String description = dimension.getDescription(locale);
    if (CdStringUtils.isNotNullAndNotBlank(description)) {
      dim.put("description", description);
    }

    // measure groups the dimension is mapped to
    if (!meta.measureGroupNames.isEmpty()) {
      // Names and captions go out as two parallel lists in the meta's order, copied into new
      // lists.
      dim.put("measureGroupNames", new ArrayList<>(meta.measureGroupNames));
      dim.put("measureGroupCaptions", new ArrayList<>(meta.measureGroupCaptions));
    }

    // Hierarchies
    List<GviReportingMetaInfoCubeHierarchy> hierarchiesMETA = new ArrayList<>();

    // The dimension's permission filters which hierarchies are listed and is passed on so each
    // hierarchy can filter its levels.
    IOlapDimensionPermission permission = dimensionsPermission.getDimensionPermissions(dimension);

    if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
      OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] hierarchies");
    }

    List<OlapHierarchy> hierarchies = dimension.getHierarchies(permission);
    for (OlapHierarchy hierarchy : hierarchies) {
      hierarchiesMETA.add(setupHierarchy(context, locale, nameContext, schema, cube, dimensionsPermission, permission, uniqueHierarchies, hierarchy));
    }
    dim.put("hierarchies", hierarchiesMETA);

    return dim;
  }


  /**
   * Describes one hierarchy: folder, aggregation flag, attribute-of link, all and default members,
   * whether its caption is unique in the cube, and its levels with member counts totalled across
   * them.
   */
  private GviReportingMetaInfoCubeHierarchy setupHierarchy(OlapEngineRequestContext context, Locale locale, OlapNameContext nameContext, OlapSchema schema, OlapCube cube, IOlapDimensionsPermission permissions, IOlapDimensionPermission dimensionPermission, Set<String> uniqueHierarchies, OlapHierarchy hierarchy) {

    GviReportingMetaInfoCubeHierarchy meta = new GviReportingMetaInfoCubeHierarchy();

    if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
      OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] hierarchy [" + hierarchy.getNameX() + "]");
    }

    String folderName = hierarchy.getFolderName();
    if (CdStringUtils.isNotNullAndNotBlank(folderName)) {
      meta.put("folderName", folderName);
    }

    // Sent negated: aggrMemberOnly is true when facts are not aggregated on ancestors.
    boolean aggrMemberOnly = !hierarchy.aggrFactsOnAncestors();
    meta.put("aggrMemberOnly", aggrMemberOnly);
    meta.put("dimensionalityIndex", hierarchy.getTupleDimensionalityIndex());

    // Uses the same definedTimeLocale key as the dimension entry, taken from the hierarchy's own
    // locale.
    Locale definedLocale = hierarchy.getLocale();
    if (definedLocale != null) {
      meta.put("definedTimeLocale", definedLocale.toString());
    }

    // For an attribute hierarchy, the hierarchy it belongs to is sent by unique name, name and
    // caption.
    OlapHierarchy isAttributeOfHierarchy = hierarchy.getAttributeOfHierarchy();
    if (isAttributeOfHierarchy != null) {
      meta.put("isAttributeOfHierarchy", isAttributeOfHierarchy.getUniqueName(nameContext));
      meta.put("isAttributeOfHierarchyName", isAttributeOfHierarchy.getName(nameContext));
      meta.put("isAttributeOfHierarchyCaption", isAttributeOfHierarchy.getCaption(locale, nameContext));
    }

    meta.put("base", hierarchy.isBase());
    meta.put("uniqueName", hierarchy.getUniqueName(nameContext));

    String hCaption = hierarchy.getCaption(locale, nameContext);
    meta.put("name", hierarchy.getName(nameContext));
    meta.put("caption", hCaption);

    String description = hierarchy.getDescription(locale);
    if (CdStringUtils.isNotNullAndNotBlank(description)) {
      meta.put("description", description);
    }

    // nameUnique is set to 1 only when no other hierarchy in the cube has the same caption, so the
    // client can show the caption without its dimension.
    if (uniqueHierarchies.contains(hCaption)) {
      meta.put("nameUnique", 1);
    }

    // A hierarchy without an all member gets no allMember key.
    OlapMember allMember = hierarchy.getAllMember();

    if (allMember != null) {
      Map<String, String> am = new HashMap<>();
      am.put("uniqueName", allMember.getUniqueName(nameContext));

      meta.put("allMember", am);
    }

    OlapMember defaultMember = hierarchy.getNullableDefaultMember(permissions.getMemberFilter());
    // The default member is sent only when it differs from the all member as judged by
    // OlapMember.equal, so a hierarchy whose default is its all member reports allMember alone.
    if (defaultMember != null && !OlapMember.equal(defaultMember, allMember)) {
      Map<String, String> dm = new HashMap<>();
      dm.put("uniqueName", defaultMember.getUniqueName(nameContext));

      meta.put("defaultMember", dm);
    }

    // [0]: members count, [1]: calculated members count, summed over the levels
    int[] counts = new int[]{0, 0};

    // Levels
    List<GviReportingMetaInfoCubeLevel> levelsMETA = new ArrayList<>();

    // The member filter can be null and is passed as it is to each level's member and property
    // lookups.
    OlapMemberFilter memberFilter = permissions.getMemberFilter();

    IOlapHierarchyPermission permission = dimensionPermission.getHierarchyPermission(hierarchy);
    List<OlapLevel> levels = hierarchy.getLevels(permission);

    if (OlapLoggers.GVI_REQUEST_META.isDebugEnabled()) {
      OlapLoggers.GVI_REQUEST_META.debug("[GVI] reporting meta-info [schema:" + getSchema() + "] retrieving cube [" + cube.getNameX() + "] levels [" + levels.size() + "] [" + (memberFilter != null) + "]");
    }

    // Each setupLevel call adds its counts into counts, so afterwards the hierarchy totals are
    // sums over the permitted levels; levels with 1, 4 and 40 members give membersCount 45.
    for (OlapLevel level : levels) {
      levelsMETA.add(setupLevel(context, locale, nameContext, schema, memberFilter, level, counts));
    }
    meta.put("levels", levelsMETA);
    meta.put("membersCount", counts[0]);
    meta.put("calcMembersCount", counts[1]);

    return meta;
  }

  /**
   * Schema-wide calculated members, looked up through the session's calculated member manager for
   * this schema and filtered by the given tuple filter.
   */
  private List<OlapMember> getSchemaCalcMembers(OlapEngineRequestContext context, OlapSchema schema, @Nullable OlapMemberFilter tupleFilter) {
    OlapCalculatedMemberManager schemaCalcMemberManager = schema.getCalcMemberManager();
    OlapEngineSessionContext sessionContext = context.getSessionContext();
    IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, schemaCalcMemberManager);

    List<OlapMember> calcMembers = calcMemberManager.getVisibleCalculatedMembers(tupleFilter);
    return calcMembers;
  }

  /**
   * Same lookup as for the schema, but seeded with the cube's own calculated member manager, so
   * cube-scoped members are returned.
   */
  private List<OlapMember> getCubeCalcMembers(OlapEngineRequestContext context, OlapCube cube, @Nullable OlapMemberFilter filter) {
    OlapSchema schema = cube.getSchema();

    OlapCalculatedMemberManager cubeCalcMemberManager = cube.getCalcMemberManager();
    OlapEngineSessionContext sessionContext = context.getSessionContext();

    IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, cubeCalcMemberManager);

    List<OlapMember> calcMembers = calcMemberManager.getVisibleCalculatedMembers(filter);
    return calcMembers;
  }

  /**
   * Describes one level and adds its member count and calculated member count into counts[0] and
   * counts[1]. The level's calculated members are found by scanning the schema-wide list, fetched
   * once per call, for members whose level equals this level.
   */
  private GviReportingMetaInfoCubeLevel setupLevel(OlapEngineRequestContext context, Locale locale, OlapNameContext nameContext, OlapSchema schema, @Nullable OlapMemberFilter memberFilter, OlapLevel level, int[] counts) {
    GviReportingMetaInfoCubeLevel meta = new GviReportingMetaInfoCubeLevel();

    // The count respects the member filter, so a role that can see only part of a level gets a
    // smaller count.
    int membersCount = level.getMemberCount(memberFilter);

    List<OlapMember> calcMembers = getSchemaCalcMembers(context, schema, memberFilter);

    int calcMembersCount = 0;
    for (OlapMember calcMember : calcMembers) {
      if (calcMember.getLevel().equals(level)) {
        ++calcMembersCount;
      }
    }

    meta.put("uniqueName", level.getUniqueName(nameContext));
    meta.put("name", level.getName(nameContext));
    meta.put("caption", level.getCaption(locale, nameContext));
    String description = level.getDescription(locale);
    if (CdStringUtils.isNotNullAndNotBlank(description)) {
      meta.put("description", description);
    }

    // key is the level key as given for reporting meta info; keyUC is true when string keys are
    // upper-cased.
    meta.put("key", level.getKeyForReportingMetaInfo());
    meta.put("keyUC", level.isStringKeyUpperCase());

    // levelType appears only when the level has a type.
    OlapLevelType levelType = level.getLevelType();
    if (levelType != null) {
      meta.put("levelType", levelType.name());
    }
    OlapLevel hLevel = level.getHollowLevel();
    if (hLevel != null) {
      // Both the name and the caption are written as [hierarchy].[level], with each part escaped
      // by CdMdxUtils.escape before it is bracketed.
      meta.put("hollowOfLevelName", "[" + CdMdxUtils.escape(hLevel.getHierarchy().getName(nameContext)) + "].[" + CdMdxUtils.escape(hLevel.getName(nameContext)) + "]");
      meta.put("hollowOfLevelCaption", "[" + CdMdxUtils.escape(hLevel.getHierarchy().getCaption(locale, nameContext)) + "].[" + CdMdxUtils.escape(hLevel.getCaption(locale, nameContext)) + "]");
    }

    // Only levels of a base hierarchy list attribute hierarchies: the non-base hierarchies of the
    // same dimension that have one relation with this level. They are taken from the dimension's
    // full hierarchy list, and their names and captions go out as parallel lists, left out when
    // none match.
    if (level.getHierarchy().isBase()) {
      List<OlapHierarchy> hierarchies = level.getDimension().getHierarchies().stream().filter(candidate -> !candidate.isBase() && level.hasOneRelationWithBase(candidate)).toList();
      if (!hierarchies.isEmpty()) {
        List<String> ahn = new ArrayList<>();
        for (OlapHierarchy hierarchy : hierarchies) {
          ahn.add(hierarchy.getName(nameContext));
        }

        meta.put("attributeHierarchyNames", ahn);

        List<String> ahc = new ArrayList<>();
        for (OlapHierarchy hierarchy : hierarchies) {
          ahc.add(hierarchy.getCaption(locale, nameContext));
        }
        meta.put("attributeHierarchyCaptions", ahc);
      }
    }

    // property holds the level's member properties as given for reporting meta info, while
    // properties below lists the user-defined ones the member filter allows.
    meta.put("property", level.getMemberPropertiesForReportingMetaInfo());

    List<Object> props = new ArrayList<>();

    // Each user-defined property is sent with its name, the enum name of its input type and
    // whether it is an attribute.
    List<OlapUserDefinedMemberProperty> properties = level.getMemberProperties(memberFilter);
    for (OlapUserDefinedMemberProperty property : properties) {
      Map<String, Object> prop = new HashMap<>();
      prop.put("name", property.getName());
      prop.put("type", property.getInputType().name());
      prop.put("isAttribute", property.isAttribute());

      props.add(prop);
    }
    meta.put("properties", props);
    meta.put("isAll", level.isAll());
    meta.put("membersCount", membersCount);
    meta.put("calcMembersCount", calcMembersCount);

    // This adds into the caller's array and is the only place the hierarchy totals grow.
    counts[0] += membersCount;
    counts[1] += calcMembersCount;

    return meta;
  }

  /**
   * Stored measures carry data type, aggregation type, rollup hierarchy, fact group row and
   * partition counts, null presence, non-empty behavior and cell properties, in addition to the
   * names and captions shared with calculated measures.
   */
  private GviReportingMetaInfoCubeMeasure setupMeasure(Locale locale, OlapNameContext nameContext, OlapMeasureMember measure) {
    GviReportingMetaInfoCubeMeasure meta = new GviReportingMetaInfoCubeMeasure();

    meta.put("dataType", measure.getCubeDataType().getShortName());
    meta.put("aggregationType", measure.getHierarchyAggregationType().name());

    OlapHierarchy hierarchyR = measure.getRollupHierarchy();
    if (hierarchyR != null) {
      // The rollup hierarchy is written as [dimension].[hierarchy], with each part escaped, both
      // for names and for captions.
      meta.put("rollupHierarchyName", "[" + CdMdxUtils.escape(hierarchyR.getDimension().getName(nameContext)) + "].[" + CdMdxUtils.escape(hierarchyR.getName(nameContext)) + "]");
      meta.put("rollupHierarchyCaption", "[" + CdMdxUtils.escape(hierarchyR.getDimension().getCaption(locale, nameContext)) + "].[" + CdMdxUtils.escape(hierarchyR.getCaption(locale, nameContext)) + "]");
    }

    // Row and partition counts come from the measure's fact manager, so measures of the same
    // measure group report the same numbers.
    meta.put("measureGroupRowCount", measure.getFactManager().sizeInRowsEx());
    meta.put("measureGroupPartitionCount", measure.getFactManager().partitionCount());

    // measureGroupHasNull is only ever set to true; without nulls in the fact columns the key is
    // missing.
    if (measure.measureHasNullsInFactColumns()) {
      meta.put("measureGroupHasNull", true);
    }

    setupNonEmptyBehavior(meta, measure);
    setupCellProperties(meta, measure);

    String description = measure.getDescription(locale);
    if (CdStringUtils.isNotNullAndNotBlank(description)) {
      meta.put("description", description);
    }

    String dp = measure.getDisplayFolder(locale, nameContext);
    if (CdStringUtils.isNotNullAndNotBlank(dp)) {
      meta.put("displayFolder", dp);
    }

    meta.put("uniqueName", measure.getUniqueName(nameContext));

    meta.put("name", measure.getName(nameContext));
    meta.put("caption", measure.getCaption(locale, nameContext));

    meta.put("measureGroupName", measure.getMeasureGroupName());
    meta.put("measureGroupCaption", measure.getMeasureGroupCaption(locale, nameContext));

    return meta;
  }

  /**
   * Calculated measures carry no data type, aggregation or row counts; the measure group is
   * resolved from the associated measure group name. Any RuntimeException in that lookup is logged
   * as a warning and the measure is still returned, only without the measure group keys.
   */
  private GviReportingMetaInfoCubeMeasure setupCalcMeasure(Locale locale, OlapNameContext nameContext, OlapCube cube, OlapMember measure) {
    GviReportingMetaInfoCubeMeasure meta = new GviReportingMetaInfoCubeMeasure();

    String dp = measure.getDisplayFolder(locale, nameContext);

    setupNonEmptyBehavior(meta, measure);
    setupCellProperties(meta, measure);

    if (CdStringUtils.isNotNullAndNotBlank(dp)) {
      meta.put("displayFolder", dp);
    }

    meta.put("uniqueName", measure.getUniqueName(nameContext));
    meta.put("name", measure.getName(nameContext));
    meta.put("caption", measure.getCaption(locale, nameContext));

    try {
      // A calculated measure without an associated measure group gets no measure group keys.
      String mg = measure.getAssociatedMeasureGroup();
      if (mg != null) {
        OlapFactMeasureGroupBaseManager facts = cube.getFactManager(mg);

        String measureGroupName = facts.getMeasureGroupName();

        OlapSchema schema = cube.getSchema();
        OlapSchemaLocalization localization = schema.getLocalization();

        String measureGroupCaption = localization.getMeasureGroupCaption(locale, cube, measureGroupName);

        meta.put("measureGroupName", measureGroupName);
        // The caption falls back to the group name when the localized caption is null or blank; a
        // group named Sales with no caption is sent with caption Sales.
        meta.put("measureGroupCaption", !CdStringUtils.isNullOrBlank(measureGroupCaption) ? measureGroupCaption : measureGroupName);
      }
    } catch (RuntimeException ignored) {
      OlapLoggers.GVI_REQUEST_META.warn("Could not retrieved the measure group name of [" + measure.getNameX() + "]", ignored);
    }

    // subType marks the entry as calculated, which is how the client tells it from a stored
    // measure.
    meta.put("subType", OlapEntitySubType.CALCULATED.getShortName());

    return meta;
  }

  /**
   * definedNonEmptyBehavior is sent only when the measure defines one and its MDX result value is
   * not null.
   */
  private static void setupNonEmptyBehavior(GviReportingMetaInfoCubeMeasure sb, OlapMember measure) {
    String definedNonEmptyBehaviorInfo = null;
    S_NonEmptyBehavior definedNonEmptyBehavior = measure.getDefinedNonEmptyBehavior();

    if (definedNonEmptyBehavior != null) {
      definedNonEmptyBehaviorInfo = definedNonEmptyBehavior.asMdxResult().value();
    }

    if (definedNonEmptyBehaviorInfo != null) {
      sb.put("definedNonEmptyBehavior", definedNonEmptyBehaviorInfo);
    }
  }

  /**
   * Both flags are only ever set to true: isEmptyZero needs empty-is-zero to be defined and true,
   * and isCached needs an explicit true, so false or undefined leaves the key out.
   */
  private static void setupCellProperties(GviReportingMetaInfoCubeMeasure sb, OlapMember measure) {
    OlapCellProperties props = measure.getCellProperties();
    if (props != null) {
      if (props.isEmptyIsZeroDefined() && props.isEmptyIsZero()) {
        sb.put("isEmptyZero", true);
      }
      Boolean isCached = props.isCached();
      if (isCached != null) {
        if (isCached) {
          sb.put("isCached", true);
        }
      }
    }
  }

}
