/*
 * Computes the details of a selection in a docs folder: a model of properties plus the actions the
 * user may run on it. doExecuteQuery picks one of three branches by how many names are selected.
 * None gives no model and an empty action list. One loads that entity from the repository and
 * builds both its fields and its actions. Several give only move, delete and download over all the
 * names. The public setupActions builds the actions for one entity, choosing them by whether it is
 * a label or a document, whether it is editable, and whether the repository is a web repository.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsDetailsQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;
  @Nullable
  private final UxDocsEntryPath path;
  @Nullable
  private final List<String> names;

  public UxDocsDetailsQuery(
      UxQueryMeta meta, OlapRequestId requestId,
      UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable List<String> names
  ) {
    super(meta, requestId);
    this.repositoryType = repositoryType;
    this.path = path;
    this.names = names;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    OlapPath absPath = setupOlapPath(path);
    // The reply wraps both the model, which may be null, and the action list.
    UxDocsEntryDetails details = doExecuteQuery(queryContext, repository, absPath);
    return UxReply.actionSuccess(details);
  }

  private UxDocsEntryDetails doExecuteQuery(
      UxQueryContext context, OlapDocsRepository repository, OlapPath absPath
  ) throws OlapDocsErrorException {
    // Example: path "/a" with names ["x"] loads the entity at "/a/x". With ["x","y"] nothing is
    // loaded and the actions target both names under "/a". With null or empty names no entity is
    // read at all.
    if (names == null || names.isEmpty()) {
      return executeForNoSelection(context, repositoryType, repository, absPath);
    }
    else {
      if (names.size() == 1) {
        return executeForSingleSelection(
            context, repositoryType, repository,
            absPath.append(OlapPathEntry.create(names.get(0)))
        );
      }
      else {
        return executeForMultiSelection(context, repositoryType, repository, absPath, names);
      }
    }
  }

  private UxDocsEntryDetails executeForNoSelection(
      UxQueryContext context, UxDocsRepositoryType repositoryType,
      OlapDocsRepository repository, OlapPath path
  ) {
    UxModel details = null;
    // The cast selects the entity overload of setupActions; with a null entity it returns an empty
    // list at once.
    List<UxAction> actions = setupActions(context, repositoryType, repository, path, (OlapDocsEntity) null);
    return new UxDocsEntryDetails(details, actions);
  }

  private UxDocsEntryDetails executeForSingleSelection(
      UxQueryContext context, UxDocsRepositoryType repositoryType,
      OlapDocsRepository repository, OlapPath path
  ) throws OlapDocsErrorException {
    IOlapDocsRequestContext docsContext = context.createDocsRequestContext();
    // The entity found here may be null; setupUxDetails then shows the path name, and setupActions
    // returns no actions.
    OlapDocsEntity entity = repository.getEntity(docsContext, path, false);
    UxModel details = setupUxDetails(context, path, entity);
    List<UxAction> actions = setupActions(context, repositoryType, repository, path, entity);
    return new UxDocsEntryDetails(details, actions);
  }

  private UxDocsEntryDetails executeForMultiSelection(
      UxQueryContext context, UxDocsRepositoryType repositoryType,
      OlapDocsRepository repository, OlapPath path, List<String> names
  ) {
    UxModel details = null;
    List<UxAction> actions = setupActions(context, repositoryType, repository, path, names);
    return new UxDocsEntryDetails(details, actions);
  }

  private UxModel setupUxDetails(
      UxQueryContext context,
      OlapPath entityPath, @Nullable OlapDocsEntity entity
  ) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxField> details = new ArrayList<>();
    // Falls back to the last path segment when no entity was found; otherwise the entity's caption
    // is shown instead.
    String name = entityPath.getName().getName();
    if (entity != null) {
      name = entity.getCaption();
    }
    details.add(
        new UxField(
            babylon, "name",
            new UxFieldMeta(UxFieldTypes.STRING, true, true, false),
            new UxFieldValue(name)
        )
    );
    // Charset and MIME type fields are added only for document entities; labels show just the
    // name.
    if (!(entity instanceof OlapDocsLabel) && entity instanceof OlapDocsDoc file) {
      details.add(
          new UxField(
              babylon, "charset",
              new UxFieldMeta(UxFieldTypes.STRING, true, true, false),
              new UxFieldValue(file.getCharset())
          )
      );
      details.add(
          new UxField(
              babylon, "mimeType",
              new UxFieldMeta(UxFieldTypes.STRING, true, true, false),
              new UxFieldValue(file.getMimeType())
          )
      );
    }
    return new UxModel(details);
  }

  /**
   * Actions are appended in a fixed order. Add and upload come first for labels, then edit for
   * editable documents, then download. Open URL and sharing follow for web repositories. Rename
   * comes next, then move and delete unless the path is the root.
   */
  public static List<UxAction> setupActions(
      UxQueryContext context, UxDocsRepositoryType repositoryType,
      OlapDocsRepository repository, OlapPath path, @Nullable OlapDocsEntity entity
  ) {
    List<UxAction> actions = new ArrayList<>();

    if (entity == null) {
      return actions;
    }

    // Actions that name the entry address it as its parent folder plus its own name, so a path
    // without a parent uses ROOT. Example: "/a/b/report" gives parent "/a/b" and name "report".
    OlapPath parentPath = path.getParent() != null ? path.getParent() : OlapPath.ROOT;
    UxDocsEntryPath uxParentPath = UxDocsEntryPath.fromOlapPath(parentPath);
    UxDocsEntryPath uxPath = UxDocsEntryPath.fromOlapPath(path);

    // docs-add
    if (entity.isLabel()) {
      actions.add(
          UxDocsAddQueryMeta.createAction(
              context, 3, repositoryType, uxPath
          )
      );
    }

    // docs-upload
    if (entity.isLabel()) {
      actions.add(
          UxUploadFileQueryMeta.createActionForDocs(
              context, 3, repositoryType, path
          )
      );
    }

    // docs-edit
    if (entity instanceof OlapDocsDoc file && file.isFileEditable()) {
      actions.add(
          UxDocsFileContentQueryMeta.createAction(
              context, repositoryType, UxDocsEntryPath.fromOlapPath(path)
          )
      );
    }

    // docs-download
    String id =
        entity.isLabel()
            ? UxDocsDownloadQueryMeta.DocsDownload.queryName().name() + "Folder"
            : UxDocsDownloadQueryMeta.DocsDownload.queryName().name() + "File";
    // The action id is the download query name with "Folder" or "File" appended, depending on
    // whether the entity is a label, so folder and file downloads get separate ids.
    actions.add(
        UxDocsDownloadQueryMeta.createAction(
            context, id, repositoryType, uxParentPath, Collections.singletonList(path.getName().getName())
        )
    );

    // docs-open-url
    if (repository.isWebRepository()) {
      if (entity instanceof OlapDocsDoc) {
        OlapPath url = entity.getNameUrlX();
        actions.add(
            UxDocsOpenUrlQueryMeta.createAction(context, UxUrl.fromOlapPath(url))
        );
      }
    }

    // docs-sharing + docs-sharing-all
    if (repository.isWebRepository()) {
      // At the repository root the action lists all sharings of the repository; at any other path
      // it lists the sharings of that one entry.
      if (path.isEmpty()) {
        actions.add(UxDocsAllSharingsQueryMeta.createAction(context, 3, repositoryType));
      }
      else {
        actions.add(UxDocsSharingsQueryMeta.createAction(context, repositoryType, UxDocsEntryPath.fromOlapPath(path)));
      }
    }

    // docs-rename
    actions.add(
        UxDocsRenameQueryMeta.createAction(context, repositoryType, uxParentPath, path.getName().getName())
    );

    // Move and delete are offered only below the root, so they always have a parent folder and a
    // name to act on.
    if (!path.isEmpty()) {
      // docs-move
      actions.add(
          UxDocsMoveQueryMeta.createAction(context, repositoryType, uxParentPath, Collections.singletonList(path.getName().getName()))
      );

      // docs-delete
      actions.add(
          UxDocsDeleteQueryMeta.createAction(context, repositoryType, uxParentPath, Collections.singletonList(path.getName().getName()))
      );
    }

    // The createAction factories are marked Nullable, so nulls are dropped here. A null result
    // from removeNulls becomes an empty list, so this method always returns a list.
    List<UxAction> fixed = UxActionUtils.removeNulls(actions);
    if (fixed == null) {
      return new ArrayList<>();
    }
    return fixed;
  }

  /**
   * Multi-selection actions address the current folder plus the full list of names; download is
   * given a null id.
   */
  private List<UxAction> setupActions(
      UxQueryContext context, UxDocsRepositoryType repositoryType,
      OlapDocsRepository repository, OlapPath path, List<String> names
  ) {
    UxDocsEntryPath uxPath = UxDocsEntryPath.fromOlapPath(path);

    List<UxAction> actions = new ArrayList<>();

    // docs-move
    actions.add(
        UxDocsMoveQueryMeta.createAction(context, repositoryType, uxPath, names)
    );

    // docs-delete
    actions.add(
        UxDocsDeleteQueryMeta.createAction(context, repositoryType, uxPath, names)
    );

    // docs-download
    actions.add(
        UxDocsDownloadQueryMeta.createAction(context, null, repositoryType, uxPath, names)
    );

    return actions;
  }
}
