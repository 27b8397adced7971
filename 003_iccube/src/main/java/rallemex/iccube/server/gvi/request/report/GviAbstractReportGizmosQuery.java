/*
 * Serves the document-repository operations behind report requests (list, search, read, save, move
 * and delete of gizmo entities and their folders) and returns each result as a single-table GVI
 * response. Each operation follows the same path: build a repository context from the query
 * context, get the docs repository, narrow it to the gizmo repository for the entity type, convert
 * the client's logical path to a repository path, call the repository, then convert stored paths
 * back to logical form for the reply. Reading an APPLICATION in viewing mode also rewrites its
 * JSON: entries pointing at unreachable dashboards or applications are pruned, report folders are
 * expanded into their current dashboard listing, and folders or menus left empty are dropped.
 * Save, move and folder-creation conflicts become a confirmation table rather than an exception.
 */
package rallemex.iccube.server.gvi.request.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.common.olap.OlapEntityType;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoDefinition;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityMode;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityOperation;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoGadgetMeta;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoName;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoNode;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoSaveMode;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInfo;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.ux.common.json.UxJsonParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Base for gizmo queries; subclasses fix the entity type at construction and call the protected
 * operations below, which check nothing themselves, so access checks must be made separately
 * through the two assert methods.
 */
public abstract class GviAbstractReportGizmosQuery extends GviAbstractReportQuery {

    /**
     * Entity type of this query instance; trimGizmoExtension and setupGizmoNodeInfo read this
     * field, not the type parameter that most methods also take, so the two should agree.
     */
    protected final OlapDocsGizmoEntityType type;
    /**
     * The uuid goes to the parent query; the type is kept for extension trimming and
     * DASHBOARD-specific result keys.
     */
    public GviAbstractReportGizmosQuery(String uuid, OlapDocsGizmoEntityType type) {
        super(uuid);
        this.type = type;
    }

    /**
     * Read access is the same parent check for each of the four known types; any other enum value
     * is treated as an internal error and raises a RuntimeException rather than an authorization
     * exception.
     */
    protected void assertGizmoReadAccess(OlapRoleApplicationPermissions perms, OlapDocsGizmoEntityType type) throws OlapRoleAuthorizationException {
        switch (type) {
            case APPLICATION:
                assertReadAccess(perms);
                break;
            case DASHBOARD:
                assertReadAccess(perms);
                break;
            case GADGET:
                assertReadAccess(perms);
                break;
            case QUERY:
                assertReadAccess(perms);
                break;
            default:
                throw new RuntimeException("internal error: unexpected type [" + type + "]");
        }
    }

    /**
     * Write access depends on the type: APPLICATION and GADGET delegate to dedicated permission
     * checks that receive a flag derived from the operation, DASHBOARD uses the parent write
     * check, and QUERY only requires the read check here.
     */
    protected void assertGizmoWriteAccess(OlapRoleApplicationPermissions perms, OlapDocsGizmoEntityType type, OlapDocsGizmoEntityOperation operation) throws OlapRoleAuthorizationException {
        switch (type) {
            case APPLICATION: {
                // Flag is true for saveAs, rename, move, moveFolder and createFolder, the
                // operations that produce an entity or folder under a new name or place; a plain
                // save gives false.
                boolean isForCreate = (operation == OlapDocsGizmoEntityOperation.saveAs) || (operation == OlapDocsGizmoEntityOperation.rename) || (operation == OlapDocsGizmoEntityOperation.move) || (operation == OlapDocsGizmoEntityOperation.moveFolder) || (operation == OlapDocsGizmoEntityOperation.createFolder);
                perms.assertReportDashboardApplicationWriterEnabled(isForCreate);
                break;
            }
            case DASHBOARD: {
                assertWriteAccess(perms);
                break;
            }
            case GADGET: {
                // Unlike the APPLICATION case, saveAs and createFolder do not set this flag; only
                // rename, move and moveFolder do.
                boolean isForRename = (operation == OlapDocsGizmoEntityOperation.rename) || (operation == OlapDocsGizmoEntityOperation.move) || (operation == OlapDocsGizmoEntityOperation.moveFolder);
                perms.assertReportGadgetWriterEnabled(isForRename);
                break;
            }
            case QUERY: {
                assertReadAccess(perms);
                break;
            }
            default:
                throw new RuntimeException("internal error: unexpected type [" + type + "]");
        }
    }

    /**
     * Builds one breadcrumb entry per prefix of the path, each a map with a folder type, display
     * name and logical path; a null path gives an empty list. For a three-segment path outside My
     * Drive the prefixes of length 1, 2 and 3 give three entries; inside My Drive the first prefix
     * is skipped and the second is labelled as My Drive, giving two entries.
     */
    public static List<Object> createBreadCrumb(OlapBabylonService babylonService, OlapDocsRepository repository, IOlapDocsRequestContext repositoryContext, boolean isMyDrive, @Nullable OlapPath path) {
        List<Object> sb = new ArrayList<>();
        if (path != null) {
            // ii runs from 1 to path.size() inclusive so that the last prefix is the full path
            // itself.
            for (int ii = 1; ii < path.size() + 1; ii++) {
                OlapPath p = path.subPath(0, ii);
                String iName = p.getName().getName();
                String iPath = p.toSimplePath();
                // In My Drive the first segment is an internal root that is not shown, so no entry
                // is produced for it.
                if ((ii == 1) && isMyDrive) {
                    continue;
                }
                // Each prefix is converted back to the logical form the client sent, so clicking
                // an entry yields a path the other operations accept.
                String sPath = repository.toLogicalSimplePath(repositoryContext, isMyDrive, iPath);
                // Only the top-level folder can be renamed to a translated Shared or Users label;
                // when both checks are true the Users label wins because it is assigned last.
                if (ii == 1) {
                    if (repository.isLogicalSharedSimplePath(repositoryContext, sPath)) {
                        iName = babylonService.translate("docsShared");
                    }
                    if (repository.isLogicalUsersSimplePath(repositoryContext, sPath)) {
                        iName = babylonService.translate("docsUsers");
                    }
                }
                // Second prefix in My Drive is the user's own root, displayed under the translated
                // My Drive label instead of its stored name.
                if ((ii == 2) && isMyDrive) {
                    iName = babylonService.translate("docsMyDrive");
                }
                Map<String, String> obj = new HashMap<>();
                obj.put("type", OlapEntityType.REPORT_FOLDER.getShortName());
                obj.put("name", iName);
                obj.put("path", sPath);
                sb.add(obj);
            }
        }
        return sb;
    }

    /**
     * Searches below a logical folder for names matching the pattern, asking the repository for at
     * most 100 results, and returns them as table rows in the order the repository gives, with the
     * breadcrumb of the searched folder attached to the table.
     */
    protected GviResponse searchGizmoNames(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path, String pattern, boolean folderOnly, boolean withImage) throws OlapDocsErrorException {
        IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        OlapDocsRepository repository = getDocsRepository(queryContext);
        OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
        OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
        // Computed from the logical path as sent, because it controls how every returned
        // repository path is converted back to logical form.
        boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
        List<OlapDocsGizmoName> sorted = gizmos.searchGizmoNames(repositoryContext, sPath, pattern, folderOnly, 100, withImage);
        GviTable table = new GviTable();
        // Column order here must match the order cells are added per row below: type, name, path,
        // modified, then the optional gadget columns.
        table.addColumn(new GviColumnDescription("type", "Type"));
        table.addColumn(new GviColumnDescription("name", "Name"));
        table.addColumn(new GviColumnDescription("path", "Path"));
        table.addColumn(new GviColumnDescription("modified", "Modified"));
        addTableColumnsMeta(table, type);
        for (OlapDocsGizmoName gizmo : sorted) {
            String reportPath = gizmo.path;
            // Each result path is converted to logical form with the same My Drive flag as the
            // searched folder.
            String sReportPath = repository.toLogicalSimplePath(repositoryContext, isMyDrive, reportPath);
            GviTableRow row = new GviTableRow();
            row.addCell(gizmo.type);
            row.addCell(gizmo.name);
            row.addCell(sReportPath);
            // A missing modification date becomes an empty string so every row keeps the same
            // number of base cells.
            row.addCell(gizmo.lastModified != null ? gizmo.lastModified : "");
            addTableRowMeta(row, type, gizmo);
            // Per-row permissions travel as a custom row property holding the enum name, not as a
            // column.
            if (gizmo.perms != null) {
                row.setCustomProperty("perms", gizmo.perms.name());
            }
            table.addRow(row);
        }
        OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
        OlapBabylonService babylonService = requestContext.getBabylonService();
        table.setCustomProperty("breadcrumb", createBreadCrumb(babylonService, repository, repositoryContext, isMyDrive, sPath));
        return new GviDataTableResponse(queryContext, table);
    }

    /**
     * Lists the direct children of one folder, sorted with OlapDocsGizmoName.sort, in the same
     * table layout as the search; the folder's own permissions, when known, are added as a
     * table-level property next to the breadcrumb.
     */
    protected GviResponse listGizmoNames(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path, boolean withImage) throws OlapDocsErrorException {
        IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        OlapDocsRepository repository = getDocsRepository(queryContext);
        OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
        OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
        boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
        OlapDocsGizmoName namesR = gizmos.listGizmoNames(repositoryContext, false, sPath, withImage);
        // Null children, as for an empty folder, become an empty list so the response is an empty
        // table with breadcrumb rather than an error.
        List<OlapDocsGizmoName> names = (namesR.children != null) ? namesR.children : new ArrayList<>();
        List<OlapDocsGizmoName> sorted = OlapDocsGizmoName.sort(names);
        GviTable table = new GviTable();
        table.addColumn(new GviColumnDescription("type", "Type"));
        table.addColumn(new GviColumnDescription("name", "Name"));
        table.addColumn(new GviColumnDescription("path", "Path"));
        table.addColumn(new GviColumnDescription("modified", "Modified"));
        addTableColumnsMeta(table, type);
        for (OlapDocsGizmoName gizmo : sorted) {
            GviTableRow row = new GviTableRow();
            row.addCell(gizmo.type);
            row.addCell(gizmo.name);
            row.addCell(repository.toLogicalSimplePath(repositoryContext, isMyDrive, gizmo.path));
            row.addCell(gizmo.lastModified != null ? gizmo.lastModified : "");
            addTableRowMeta(row, type, gizmo);
            if (gizmo.perms != null) {
                row.setCustomProperty("perms", gizmo.perms.name());
            }
            table.addRow(row);
        }
        OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
        OlapBabylonService babylonService = requestContext.getBabylonService();
        table.setCustomProperty("breadcrumb", createBreadCrumb(babylonService, repository, repositoryContext, isMyDrive, sPath));
        if (namesR.perms != null) {
            table.setCustomProperty("perms", namesR.perms.name());
        }
        return new GviDataTableResponse(queryContext, table);
    }

    /**
     * Adds the four gadget metadata columns only for GADGET listings; they follow the four base
     * columns, matching the cells addTableRowMeta appends.
     */
    private static void addTableColumnsMeta(GviTable table, OlapDocsGizmoEntityType type) {
        if (type == OlapDocsGizmoEntityType.GADGET) {
            table.addColumn(new GviColumnDescription("synopsis", "Synopsis"));
            table.addColumn(new GviColumnDescription("schema", "Schema"));
            table.addColumn(new GviColumnDescription("theme", "Theme"));
            table.addColumn(new GviColumnDescription("image", "Image"));
        }
    }

    /**
     * Appends synopsis, schema, theme and image cells, empty strings for nulls, only when the
     * listing is for gadgets and the entry carries gadget metadata; in any other case no extra
     * cells are added.
     */
    private static void addTableRowMeta(GviTableRow row, OlapDocsGizmoEntityType type, OlapDocsGizmoName gizmo) {
        if (type == OlapDocsGizmoEntityType.GADGET && gizmo.meta instanceof OlapDocsGizmoGadgetMeta) {
            OlapDocsGizmoGadgetMeta meta = (OlapDocsGizmoGadgetMeta) gizmo.meta;
            row.addCell(meta.synopsis != null ? meta.synopsis : "");
            row.addCell(meta.schema != null ? meta.schema : "");
            row.addCell(meta.theme != null ? meta.theme : "");
            row.addCell(meta.image != null ? meta.image : "");
        }
    }

    /**
     * Reads one entity and returns a one-row, one-column table whose cell is a map of its name,
     * logical paths, modification data, permissions and JSON. DASHBOARD results use
     * report-prefixed keys and add audit path and permalink; all other types use entity-prefixed
     * keys. With withAuthSchema, a dashboard whose default schema is not authorized for the caller
     * gets the marker string schemaNotAuth in place of its JSON, plus the schema name.
     */
    @SuppressWarnings("unchecked")
    protected GviResponse getGizmo(GviQueryContext queryContext, @Nullable OlapDocsGizmoEntityMode mode, OlapDocsGizmoEntityType type, String path, boolean withAuthSchema) throws OlapDocsErrorException {
        IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        OlapDocsRepository repository = getDocsRepository(queryContext);
        OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
        OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
        boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
        OlapDocsGizmoDefinition gizmo = gizmos.getGizmo(repositoryContext, sPath);
        GviTable table = new GviTable();
        table.addColumn(new GviColumnDescription(type.name(), "OBJECT", type.name()));
        Map<String, Object> sb = new HashMap<>();
        String entityName = gizmo.name.name;
        String entityPath = repository.toLogicalSimplePath(repositoryContext, isMyDrive, gizmo.name.path);
        // A null parent path, as for an entity at a root, leaves the folder key out of the result
        // map instead of storing null.
        String entityFolderPath = (gizmo.name.parentPath != null) ? repository.toLogicalSimplePath(repositoryContext, isMyDrive, gizmo.name.parentPath) : null;
        // Access pruning runs first on the stored definition, then folder expansion runs on the
        // pruned JSON; both return the input unchanged unless mode is VIEWING and type is
        // APPLICATION.
        String entityJson = applyAccessRights(queryContext, mode, type, gizmo.json);
        String entityJsonX = resolveAppFolders(queryContext, mode, type, entityJson);
        String entityLastModified = (gizmo.name.lastModified != null) ? gizmo.name.lastModified : "";
        Long entityLastModifiedTS = gizmo.name.lastModifiedTS;
        if (type != OlapDocsGizmoEntityType.DASHBOARD) {
            sb.put("entityName", entityName);
            sb.put("entityPath", entityPath);
            sb.put("entityLastModified", entityLastModified);
            sb.put("entityLastModifiedTS", entityLastModifiedTS);
            if (gizmo.name.perms != null) {
                sb.put("entityPerms", gizmo.name.perms.name());
            }
            if (entityFolderPath != null) {
                sb.put("entityFolderPath", entityFolderPath);
            }
            sb.put("entityJson", entityJsonX);
        } else {
            String reportName = entityName;
            String reportPath = entityPath;
            // Audit path and permalink use the repository path from the stored name, not the
            // logical path shown to the client.
            String reportPathAudit = gizmo.name.path;
            String reportPermaLink = "?ic3report=" + reportPathAudit;
            sb.put("reportName", reportName);
            sb.put("reportPath", reportPath);
            sb.put("reportLastModified", entityLastModified);
            sb.put("reportLastModifiedTS", entityLastModifiedTS);
            if (gizmo.name.perms != null) {
                sb.put("reportPerms", gizmo.name.perms.name());
            }
            sb.put("reportPathAudit", reportPathAudit);
            sb.put("reportPermaLink", reportPermaLink);
            if (entityFolderPath != null) {
                sb.put("reportFolderPath", entityFolderPath);
            }
            String reportJson = entityJsonX;
            // Authorization is only evaluated on request; without it the JSON is returned whatever
            // its schema.
            if (withAuthSchema) {
                SchemaInfo auth = isAuthSchema(queryContext.getOlapEngineRequestContext(), reportJson);
                if (! auth.auth) {
                    sb.put("reportSchemaName", auth.name);
                    sb.put("reportJson", "schemaNotAuth");
                } else {
                    sb.put("reportJson", reportJson);
                }
            } else {
                sb.put("reportJson", reportJson);
            }
        }
        GviTableRow row = new GviTableRow();
        row.addCell(sb);
        table.addRow(row);
        return new GviDataTableResponse(queryContext, table);
    }

    /**
     * For an APPLICATION opened in VIEWING mode, parses the definition, removes initialReportPath
     * when that dashboard is not accessible, and prunes the rootItem tree of inaccessible report
     * and application entries. The tree is changed in place and serialized again; Gson's default
     * Object mapping reads JSON numbers as Double, so numeric text may differ from the stored
     * form. On any exception the original JSON is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    private String applyAccessRights(GviQueryContext context, @Nullable OlapDocsGizmoEntityMode mode, OlapDocsGizmoEntityType type, String json) {
        if ((mode == OlapDocsGizmoEntityMode.VIEWING) && (type == OlapDocsGizmoEntityType.APPLICATION)) {
            try {
                Gson gson = new GsonBuilder().create();
                Object def = gson.fromJson(json, Object.class);
                if (def instanceof Map) {
                    Map<?, ?> defM = (Map<?, ?>) def;
                    Object path = defM.get("initialReportPath");
                    if (path instanceof String) {
                        String pathS = (String) path;
                        if (! isGizmoAccessible(context, OlapDocsGizmoEntityType.DASHBOARD, pathS)) {
                            OlapLoggers.DOC_REPOSITORY.info("[docs] APPLICATION gizmos-validation false "+type+" "+path);
                            ((Map<Object, Object>) defM).remove("initialReportPath");
                        }
                    }
                    Object rootItem = defM.get("rootItem");
                    if (rootItem instanceof Map) {
                        Map<?, ?> rootItemM = (Map<?, ?>) rootItem;
                        // The boolean returned for the root is not used: the root itself is never
                        // removed, only entries below it.
                        applyAccessRights(context, rootItemM);
                    }
                }
                String jsonV = gson.toJson(def);
                return jsonV;
            } catch (Exception ex) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-validation error", ex);
                return json;
            }
        } else {
            return json;
        }
    }

    /**
     * Decides whether a tree node stays and prunes its children in place. A report node stays only
     * if its dashboard path is accessible, an application node only if its application path is
     * accessible, and either kind without a string value stays; their children are not visited.
     * Any other node stays and keeps only the child maps for which this recursion returns true, so
     * a children list of [report A, report B] with only A reachable becomes [A].
     */
    @SuppressWarnings("unchecked")
    private boolean applyAccessRights(GviQueryContext context, Map node) {
        Object type = node.get("type");
        if ("report".equals(type)) {
            Object path = node.get("value");
            if (path instanceof String) {
                String pathS = (String) path;
                return isGizmoAccessible(context, OlapDocsGizmoEntityType.DASHBOARD, pathS);
            }
            return true;
        }
        if ("application".equals(type)) {
            Object path = node.get("value");
            if (path instanceof String) {
                String pathS = (String) path;
                return isGizmoAccessible(context, OlapDocsGizmoEntityType.APPLICATION, pathS);
            }
            return true;
        }
        Object children = node.get("children");
        // Non-map children are dropped along with inaccessible ones, since only maps can pass the
        // filter.
        if ((children instanceof List) && ! ((List<?>) children).isEmpty()) {
            List<Object> childrenL = (List<Object>) children;
            List<Object> toKeep = new ArrayList<>();
            for (Object child : childrenL) {
                if ((child instanceof Map) && applyAccessRights(context, (Map) child)) {
                    toKeep.add(child);
                }
            }
            // The list is emptied and refilled rather than replaced, so the node map keeps the
            // same list instance.
            childrenL.clear();
            childrenL.addAll(toKeep);
        }
        return true;
    }

    /**
     * Checks through the repository of the given type whether the logical path resolves to an
     * entity usable from an application; any exception, including a path that cannot be resolved,
     * is logged and counts as not accessible.
     */
    private boolean isGizmoAccessible(GviQueryContext context, OlapDocsGizmoEntityType type, String path) {
        try {
            IOlapDocsRequestContext repositoryContext = createRepositoryContext(context);
            OlapDocsRepository repository = getDocsRepository(context);
            OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
            OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
            return gizmos.hasGizmoForAppValidation(repositoryContext, sPath);
        } catch (Exception ex) {
            OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-validation ignored "+type+" "+path, ex);
            return false;
        }
    }

    /**
     * For an APPLICATION in VIEWING mode, expands every report folder of the rootItem tree into
     * the dashboards it currently contains, then filters the root's children so folders and menus
     * left empty disappear. Filtering must follow expansion, because a report folder's emptiness
     * is only known once its listing has been loaded. On any exception the original JSON is
     * returned.
     */
    private String resolveAppFolders(GviQueryContext context, @Nullable OlapDocsGizmoEntityMode mode, OlapDocsGizmoEntityType type, String json) {
        if ((mode == OlapDocsGizmoEntityMode.VIEWING) && (type == OlapDocsGizmoEntityType.APPLICATION)) {
            try {
                Gson gson = new GsonBuilder().create();
                Object def = gson.fromJson(json, Object.class);
                if (def instanceof Map) {
                    Map<?, ?> defM = (Map<?, ?>) def;
                    Object rootItem = defM.get("rootItem");
                    if (rootItem instanceof Map) {
                        Map<?, ?> rootItemM = (Map<?, ?>) rootItem;
                        resolveAppFolders(context, rootItemM);
                        Object children = rootItemM.get("children");
                        if (children instanceof List && (! ((List<?>) children).isEmpty())) {
                            @SuppressWarnings("unchecked")
                            List<Object> childrenM = (List<Object>) children;
                            ((Map<Object, Object>) rootItemM).put("children", filterAppFolders(context, childrenM));
                        }
                    }
                }
                String jsonV = gson.toJson(def);
                return jsonV;
            } catch (Exception ex) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-filter error", ex);
                return json;
            }
        } else {
            return json;
        }
    }

    /**
     * Replaces a report_folder node's children with its repository listing, then recurses into
     * whatever children the node now has. Because the recursion reads children after the
     * replacement, listed sub-folders are themselves expanded, so a whole dashboard folder tree is
     * loaded. When the listing fails or the node has no string value, the node keeps its existing
     * children.
     */
    @SuppressWarnings("unchecked")
    private void resolveAppFolders(GviQueryContext context, Map node) {
        Object type = node.get("type");
        if ("report_folder".equals(type)) {
            List<Object> resolved = resolveAppReports(context, node);
            if (resolved != null) {
                ((Map<Object, Object>) node).put("children", resolved);
            }
        } else {
            if ("all_apps_folder".equals(type)) {
            }
        }
        Object children = node.get("children");
        if ((children instanceof List) && !((List<?>) children).isEmpty()) {
            List<Object> childrenL = (List<Object>) children;
            for (Object child : childrenL) {
                if (child instanceof Map) {
                    resolveAppFolders(context, (Map) child);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> filterAppFolders(GviQueryContext context, List<Object> items) {
        return items.stream()
                .filter(item -> {
                    if (item instanceof Map) {
                        Map<Object, Object> itemM = (Map<Object, Object>) item;
                        Object type = itemM.get("type");
                        if ("report_folder".equals(type) || "menu".equals(type)) {
                            Object children = itemM.get("children");
                            if (children == null) {
                                // keep a folder without children, drop a menu without children
                                return ! "menu".equals(type);
                            } else {
                                if (children instanceof List) {
                                    List<Object> childrenL = (List<Object>) children;
                                    List<Object> filtered = filterAppFolders(context, childrenL);
                                    itemM.put("children", filtered);
                                    return ! filtered.isEmpty();
                                } else {
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                    return true;
                }).toList();
    }

    /**
     * Lists the dashboard folder named by the node's value and maps each entry to a tree item with
     * type, label and value, where repository type RPF becomes report_folder and anything else
     * report. Returns an empty list when the folder has no children, and null when the value is
     * not a string or the lookup throws, which tells the caller to keep the node's existing
     * children.
     */
    @SuppressWarnings("unchecked")
    private @Nullable List<Object> resolveAppReports(GviQueryContext context, Map node) {
        Object path = node.get("value");
        if (path instanceof String) {
            String pathS = (String) path;
            try {
                IOlapDocsRequestContext repositoryContext = createRepositoryContext(context);
                OlapDocsRepository repository = getDocsRepository(context);
                OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(OlapDocsGizmoEntityType.DASHBOARD);
                OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, pathS);
                List<OlapDocsGizmoName> names = gizmos.listGizmoNames(repositoryContext, false, sPath, false).children;
                if (names != null) {
                    List<Object> items = names.stream()
                            .map(n -> {
                                Map item = new HashMap<>();
                                item.put("type", "RPF".equals(n.type) ? "report_folder" : "report");
                                item.put("label", n.name);
                                // Value holds the path exactly as the listing returns it, with no
                                // conversion back to logical form.
                                item.put("value", n.path);
                                return (Object) item;
                            })
                            .sorted((o1, o2) -> {
                                String t1 = ((Map<?,?>) o1).get("type").toString();
                                String t2 = ((Map<?,?>) o2).get("type").toString();
                                // Type comparison is negated so folders come first: report is a
                                // prefix of report_folder and sorts before it ignoring case, so
                                // the negation puts report_folder ahead. Within one type labels
                                // sort ascending ignoring case, so folder Z, report a, report B
                                // comes out as Z, a, B.
                                int cmp = - t1.compareToIgnoreCase(t2);
                                if (cmp != 0) {
                                    return cmp;
                                } else {
                                    String c1 = ((Map<?,?>) o1).get("label").toString();
                                    String c2 = ((Map<?,?>) o2).get("label").toString();
                                    return c1.compareToIgnoreCase(c2);
                                }
                            }).collect(Collectors.toList());
                    return items;
                } else {
                    return new ArrayList<>();
                }
            } catch (Exception ex) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-revolve ignored reports " + pathS, ex);
                return null; // ignored
            }
        } else {
            return null;
        }
    }

    /**
     * Saves content at the logical path, with the optional name and the save mode passed through,
     * and returns the saved node's logical path and name information. When the repository reports
     * that a local application entity already exists, a confirmation table is returned instead so
     * the client can ask the user and retry; other repository errors propagate.
     */
    protected GviResponse saveGizmo(GviQueryContext queryContext, OlapDocsGizmoEntityType type, OlapDocsGizmoSaveMode mode, boolean overwrite, String path, @Nullable String name, String content) throws OlapDocsErrorException {
        try {
            IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
            OlapDocsRepository repository = getDocsRepository(queryContext);
            OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
            OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
            boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
            OlapDocsGizmoNode saved = gizmos.saveGizmo(repositoryContext, mode, overwrite, sPath, name, content);
            GviTable table = new GviTable();
            table.addColumn(new GviColumnDescription("report-info", "OBJECT", "Report Info."));
            Map sb = setupGizmoNodeInfo(repositoryContext, repository, saved, isMyDrive);
            GviTableRow row = new GviTableRow();
            row.addCell(sb);
            table.addRow(row);
            return new GviDataTableResponse(queryContext, table);
        } catch (OlapDocsErrorException ex) {
            if (ex.isCausedBy(OlapDocsErrorCode.REPORT_APP_LOCAL_ENTITY_EXISTING)) {
                GviTable table = askForConfirmationNG();
                return new GviDataTableResponse(queryContext, table);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Moves the entity when pathTo is given, otherwise renames it when nameTo is given; pathTo
     * takes precedence if both are set, and neither set is reported as an unexpected repository
     * error. An existing local entity at the target yields the same confirmation table as
     * saveGizmo.
     */
    protected GviResponse moveGizmo(GviQueryContext queryContext, OlapDocsGizmoEntityType type, boolean overwrite, String path, @Nullable String nameTo, @Nullable String pathTo) throws OlapDocsErrorException {
        try {
            IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
            OlapDocsRepository repository = getDocsRepository(queryContext);
            OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
            OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
            // My Drive is decided from the source path and used to express the moved node's new
            // path, so a result is shown relative to where the request started.
            boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
            OlapDocsGizmoNode moved;
            if (pathTo != null) {
                OlapPath sPathTo = repository.fromLogicalSimplePath(repositoryContext, pathTo);
                moved = gizmos.moveGizmo(repositoryContext, overwrite, sPath, sPathTo);
            } else if (nameTo != null) {
                moved = gizmos.renameGizmo(repositoryContext, overwrite, sPath, nameTo);
            } else {
                throw new OlapDocsErrorException(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, "inconsistent move parameter");
            }
            GviTable table = new GviTable();
            table.addColumn(new GviColumnDescription("report-info", "OBJECT", "Report Info."));
            Map sb = setupGizmoNodeInfo(repositoryContext, repository, moved, isMyDrive);
            GviTableRow row = new GviTableRow();
            row.addCell(sb);
            table.addRow(row);
            return new GviDataTableResponse(queryContext, table);
        } catch (OlapDocsErrorException ex) {
            if (ex.isCausedBy(OlapDocsErrorCode.REPORT_APP_LOCAL_ENTITY_EXISTING)) {
                GviTable table = askForConfirmationNG();
                return new GviDataTableResponse(queryContext, table);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Deletes the entity at the logical path and answers with an empty table; repository errors,
     * including a missing entity, propagate to the caller.
     */
    protected GviResponse deleteGizmo(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path) throws OlapDocsErrorException {
        IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        OlapDocsRepository repository = getDocsRepository(queryContext);
        OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
        OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
        gizmos.deleteGizmo(repositoryContext, sPath);
        return new GviDataTableResponse(queryContext, new GviTable());
    }

    /**
     * Strips one trailing occurrence of this query's type extension; names without it come back
     * unchanged.
     */
    private String trimGizmoExtension(String name) {
        if (name.endsWith(type.extension)) {
            return name.substring(0, name.length() - type.extension.length());
        }
        return name;
    }

    /**
     * Builds the string map describing a saved, moved or created node: its logical path and name
     * with the extension trimmed, the parent's logical path when there is one and it converts, and
     * for dashboards an audit path and permalink built from the repository-relative path. The path
     * is first made relative to the node's root so the logical conversion receives the same form
     * of path the listing methods use.
     */
    @SuppressWarnings("unchecked")
    protected Map setupGizmoNodeInfo(IOlapDocsRequestContext repositoryContext, OlapDocsRepository repository, OlapDocsGizmoNode node, boolean isMyDrive) {
        Map<String, String> sb = new HashMap<>();
        OlapPath path = node.path.relativeTo(node.root);
        String sPath = repository.toLogicalSimplePath(repositoryContext, isMyDrive, path.toSimplePath());
        String name = node.name;
        sb.put("path", trimGizmoExtension(sPath));
        sb.put("name", trimGizmoExtension(name));
        if (type == OlapDocsGizmoEntityType.DASHBOARD) {
            String pathAudit = path.toSimplePath();
            String permaLink = "?ic3report=" + pathAudit;
            sb.put("pathAudit", trimGizmoExtension(pathAudit));
            sb.put("permaLink", trimGizmoExtension(permaLink));
        }
        OlapPath pPath = path.getParent();
        if (pPath != null) {
            String sPPath = repository.toLogicalSimplePath(repositoryContext, isMyDrive, pPath.toSimplePath());
            if (sPPath != null) {
                sb.put("parentPath", trimGizmoExtension(sPPath));
            }
        }
        return sb;
    }

    /**
     * Creates a folder named name under the logical path, passing the name both as text and as a
     * parsed path, and returns the new folder's node information. An already existing folder
     * yields the confirmation table instead of an error.
     */
    protected GviResponse createGizmoFolder(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path, String name) throws OlapDocsErrorException {
        try {
            IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
            OlapDocsRepository repository = getDocsRepository(queryContext);
            OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
            OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
            boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
            OlapPath sName = OlapPath.createFromRawPath(name);
            OlapDocsGizmoNode created = gizmos.createGizmoFolder(repositoryContext, sPath, name, sName);
            GviTable table = new GviTable();
            table.addColumn(new GviColumnDescription("folder-info", "OBJECT", "Folder Info."));
            Map sb = setupGizmoNodeInfo(repositoryContext, repository, created, isMyDrive);
            GviTableRow row = new GviTableRow();
            row.addCell(sb);
            table.addRow(row);
            return new GviDataTableResponse(queryContext, table);
        } catch (OlapDocsErrorException ex) {
            if (ex.isCausedBy(OlapDocsErrorCode.REPORT_FOLDER_EXISTING)) {
                GviTable table = askForConfirmationNG();
                return new GviDataTableResponse(queryContext, table);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Moves the folder when pathTo is given, otherwise renames it to nameTo; note that
     * moveGizmoFolder takes the target path before the source path. An existing folder at the
     * destination yields the confirmation table.
     */
    protected GviResponse moveGizmoFolder(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path, @Nullable String nameTo, @Nullable String pathTo) throws OlapDocsErrorException {
        try {
            IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
            OlapDocsRepository repository = getDocsRepository(queryContext);
            OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
            OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
            boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
            OlapDocsGizmoNode moved;
            if (pathTo != null) {
                OlapPath sPathTo = repository.fromLogicalSimplePath(repositoryContext, pathTo);
                moved = gizmos.moveGizmoFolder(repositoryContext, sPathTo, sPath);
            } else {
                moved = gizmos.renameGizmoFolder(repositoryContext, sPath, OlapPath.createFromRawPath(nameTo));
            }
            GviTable table = new GviTable();
            table.addColumn(new GviColumnDescription("folder-info", "OBJECT", "Folder Info."));
            Map sb = setupGizmoNodeInfo(repositoryContext, repository, moved, isMyDrive);
            GviTableRow row = new GviTableRow();
            row.addCell(sb);
            table.addRow(row);
            return new GviDataTableResponse(queryContext, table);
        } catch (OlapDocsErrorException ex) {
            if (ex.isCausedBy(OlapDocsErrorCode.REPORT_FOLDER_EXISTING)) {
                GviTable table = askForConfirmationNG();
                return new GviDataTableResponse(queryContext, table);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Deletes the folder at the logical path and answers with an empty table; repository errors
     * propagate.
     */
    protected GviResponse deleteGizmoFolder(GviQueryContext queryContext, OlapDocsGizmoEntityType type, String path) throws OlapDocsErrorException {
        IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        OlapDocsRepository repository = getDocsRepository(queryContext);
        OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);
        OlapPath sPath = repository.fromLogicalSimplePath(repositoryContext, path);
        gizmos.deleteGizmoFolder(repositoryContext, sPath);
        return new GviDataTableResponse(queryContext, new GviTable());
    }

    /**
     * Result of a schema authorization check: the schema name, empty when none was found in the
     * report, and whether the caller may use it.
     */
    static class SchemaInfo {
        final String name;
        final boolean auth;
        public SchemaInfo(String name, boolean auth) {
            this.name = name;
            this.auth = auth;
        }
    }

    /**
     * Reads report.guts.defaults.schemaName from a dashboard's JSON and checks it against the
     * caller's permissions. A missing defaults block, a missing schema name, or a runtime failure
     * while parsing all result in an empty name with authorization granted, so only a named schema
     * can cause a refusal.
     */
    @SuppressWarnings("unchecked")
    protected SchemaInfo isAuthSchema(OlapEngineRequestContext context, String json) {
        try {
            Map gson = new GsonBuilder().create().fromJson(json, Map.class);
            Map defaults = UxJsonParserUtils.parseAsMap(gson, "report.guts.defaults");
            if (defaults != null) {
                String schemaName = UxJsonParserUtils.parseAsString(defaults, "schemaName");
                if (schemaName != null) {
                    return isAuthSchemaEx(context, schemaName);
                }
            } else {
                return new SchemaInfo("", true);
            }
        } catch (RuntimeException ex) {
            OlapLoggers.GVI_REQUEST.warn("[GVI] could not retrieve schema auth.", ex);
        }
        return new SchemaInfo("", true);
    }

    /**
     * Asks the engine for the schema's information as filtered by the caller's application and
     * schema permissions; no information, or information with no authorized cube, counts as not
     * authorized and is logged, otherwise the schema is authorized.
     */
    private SchemaInfo isAuthSchemaEx(OlapEngineRequestContext context, String schemaName) {
        OlapRoleApplicationPermissions applicationPermissions = context.getApplicationPermissions();
        IOlapSchemasPermission schemasPermissions = context.getSchemasPermissions();
        OlapEngineComponent engine = context.getOlapEngineComponent();
        OlapSchemaInfo info = engine.getAuthorizedSchemaInfo(context, applicationPermissions, schemasPermissions, schemaName);
        if (info == null) {
            OlapLoggers.GVI_REQUEST.info("[GVI] open report: the schema ["+schemaName+"] is not authorized");
            return new SchemaInfo(schemaName, false);
        } else if (info.hasNoCube()) {
            OlapLoggers.GVI_REQUEST.info("[GVI] open report: the schema ["+schemaName+"] has no cube authorized");
            return new SchemaInfo(schemaName, false);
        } else {
            return new SchemaInfo(schemaName, true);
        }
    }
}
