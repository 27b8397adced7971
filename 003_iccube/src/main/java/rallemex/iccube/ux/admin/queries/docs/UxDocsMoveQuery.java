/*
 * Moves the named entries from one folder of a docs repository into another. Both folders are
 * resolved to absolute paths, and the repository does the move. When the repository returns a
 * destination, the reply navigates to that folder's docs use case. With no names nothing is moved,
 * and the reply is a plain success.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsMoveQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;

  @Nullable
  private final UxDocsEntryPath path;

  @Nullable
  private final List<String> names;

  @Nullable
  private final UxDocsEntryPath pathTO;

  public UxDocsMoveQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable List<String> names, @Nullable UxDocsEntryPath pathTO) {
    super(meta, requestId);
    this.repositoryType = repositoryType;
    this.path = path;
    this.names = names;
    this.pathTO = pathTO;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    UxActionContinuation continuation = null;
    // A null or empty names list skips the repository entirely and still yields success with a
    // null continuation.
    if (names != null && !names.isEmpty()) {
      // @formatter:off
      OlapPath absPath = setupOlapPath(path);
      OlapPath absPathTo = setupOlapPath(pathTO);
      OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
      IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
      // The returned path, when not null, becomes the navigation target; a null result leaves the
      // continuation null.
      OlapPath movedTo = repository.moveEntities(docsContext, absPath, names, absPathTo);
      // @formatter:on
      if (movedTo != null) {
        continuation = new UxActionContinuation(
            UxActionContinuationKind.NAVIGATE,
            UxDocsQueryMeta.createUseCase(queryContext, repositoryType, movedTo));
      }
    }
    // Success is returned whether or not a move happened or a continuation was built.
    return UxReply.actionSuccess(continuation);
  }
}
