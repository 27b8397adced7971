/*
 * Loads the content of one document file for display and editing. It resolves the repository and
 * the absolute path, fetches the entity, and accepts it only when it exists, is not a ghost and is
 * a document. The file is then wrapped under its simple path and returned as a file-content reply
 * with a save action for the same repository and path. Any other outcome raises DOC_NOT_FOUND_X.
 * attachUseCase adds the matching use case to the reply, so navigation reflects the shown file.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsFileContentQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;

  @Nullable
  private final UxDocsEntryPath path;

  public UxDocsFileContentQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    super(meta, requestId);
    this.repositoryType = repositoryType;
    this.path = path;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
    // absPath serves both for the lookup and, as a simple path string, for the file wrapper and
    // the error message.
    OlapPath absPath = setupOlapPath(path);
    OlapDocsEntity entity = repository.getEntity(docsContext, absPath, true);
    // All three checks must pass before the cast on the next line. Folders, ghost entries and
    // missing paths fall through to the not-found error.
    if (entity != null
        && !entity.isGhost()
        && entity.isDoc()) {
      OlapDocsDoc doc = (OlapDocsDoc)entity;
      OlapDocsDocFile docFile = doc.getDocFile();
      UxFileWrapper wrapper = UxFileWrapper.forDocsFile(docFile, absPath.toSimplePath());
      // The save action gets the relative path, not absPath, matching what the query itself
      // received.
      UxAction save = UxDocsSaveFileContentQueryMeta.createAction(queryContext, repositoryType, path);
      return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
    }
    // Reached for any entity that is not a live document, carrying the simple path for the
    // message.
    throw new OlapDocsErrorException(OlapDocsErrorCode.DOC_NOT_FOUND_X, absPath.toSimplePath());
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Built from the same repository type and path as the query, so the use case points back at
    // this file.
    reply.withUseCase(UxDocsFileContentQueryMeta.createUseCase(queryContext, repositoryType, path));
  }
}
