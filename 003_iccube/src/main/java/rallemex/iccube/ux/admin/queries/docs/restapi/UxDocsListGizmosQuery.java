/*
 * Answers a request to list the gizmos of one kind found under a logical path in the web docs
 * repository, as a tree of folders and files. doExecuteQuery maps the logical path to a repository
 * path and reads the gizmo name tree below it. It can flatten that tree to report entries only,
 * then sorts the top-level list. Each name is then turned into a Gizmo by recursion, and every
 * path is mapped back to logical form with the my-drive flag worked out from the request path. The
 * four fields are set once, from the parsed request.
 */
package rallemex.iccube.ux.admin.queries.docs.restapi;

import rallemex.common.olap.OlapEntityType;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoName;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.docs.UxAbstractDocsQuery;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsListGizmosQuery extends UxAbstractDocsQuery {
  private final OlapDocsGizmoEntityType type;
  private final String path;
  private final boolean all;
  private final boolean noFolder;

  public UxDocsListGizmosQuery(UxQueryMeta meta, OlapRequestId requestId, OlapDocsGizmoEntityType type, String path, boolean all, boolean noFolder) {
    super(meta, requestId);

    this.type = type;
    this.path = path;
    this.all = all;
    this.noFolder = noFolder;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    final IOlapDocsRequestContext repositoryContext = queryContext.createDocsRequestContext(null, true);
    final OlapDocsRepository repository = queryContext.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
    final OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(type);

    // Both values come from the same request path; isMyDrive is passed to every
    // toLogicalSimplePath call so returned paths match the form of the path that was asked for.
    OlapPath simplePath = repository.fromLogicalSimplePath(repositoryContext, path);
    boolean isMyDrive = repository.isLogicalMyDriveSimplePath(repositoryContext, path);
    OlapDocsGizmoName root = gizmos.listGizmoNames(repositoryContext, all, simplePath, false);
    // A root without children gives an empty list, so the reply holds an empty gizmo list.
    List<OlapDocsGizmoName> names = root.children != null ? root.children : new ArrayList<>();

    // Flattening happens before sorting, so the sort orders the report entries gathered from every
    // depth.
    if (noFolder)
      names = removeFolders(names);

    // Sort is called on the top-level list only; children keep the order they had in the name
    // tree.
    OlapDocsGizmoName.sort(names);

    List<Gizmo> result = new ArrayList<>();

    for (OlapDocsGizmoName name : names)
      result.add(toGizmo(repository, repositoryContext, isMyDrive, name));

    return UxReply.success(new Gizmos(result));
  }

  private List<OlapDocsGizmoName> removeFolders(List<OlapDocsGizmoName> names) {
    List<OlapDocsGizmoName> files = new ArrayList<>();
    extractFiles(files, names);
    return files;
  }

  /**
   * Depth-first walk that appends, in encounter order, each entry whose type equals the REPORT
   * short name. Any other entry is descended into when it has children and dropped otherwise, so
   * empty folders vanish. Example: [folder A {report r1, folder B {report r2}}, folder C {}] gives
   * [r1, r2].
   */
  private void extractFiles(List<OlapDocsGizmoName> files, List<OlapDocsGizmoName> gizmos) {
    for (OlapDocsGizmoName gizmo : gizmos) {
      if (gizmo.type.equals(OlapEntityType.REPORT.getShortName()))
        files.add(gizmo);
      else if (gizmo.children != null)
        extractFiles(files, gizmo.children);
    }
  }

  /**
   * Uses isFile(), not the REPORT type test used by extractFiles, to choose between the two kinds.
   * Folder children are converted recursively in their given order.
   */
  private Gizmo toGizmo(OlapDocsRepository repository, IOlapDocsRequestContext repositoryContext, boolean isMyDrive, OlapDocsGizmoName name) {
    if (name.isFile())
      return new Gizmo(GizmoKind.FILE, name.name, repository.toLogicalSimplePath(repositoryContext, isMyDrive, name.path));

    Gizmo folder = new Gizmo(GizmoKind.FOLDER, name.name, repository.toLogicalSimplePath(repositoryContext, isMyDrive, name.path));
    // An empty or null child list leaves the folder's children null rather than an empty list.
    if (name.children != null && !name.children.isEmpty()) {
      for (OlapDocsGizmoName cName : name.children)
        folder.add(toGizmo(repository, repositoryContext, isMyDrive, cName));
    }

    return folder;
  }

  private static class Gizmos extends UxReplyPayload {
    private final List<Gizmo> gizmos;

    public Gizmos(List<Gizmo> gizmos) {
      this.gizmos = gizmos;
    }
  }

  /**
   * Reply node for one entry; children stays null until the first add call.
   */
  private static class Gizmo {
    @Nullable
    private final GizmoKind kind;
    private final String name;
    private final String path;
    @Nullable
    private List<Gizmo> children;

    public Gizmo(GizmoKind kind, String name, String path) {
      this.kind = kind;
      this.name = name;
      this.path = path;
    }

    public void add(Gizmo child) {
      if (children == null)
        children = new ArrayList<>();
      children.add(child);
    }
  }

  private enum GizmoKind {
    FOLDER,
    FILE
  }
}
