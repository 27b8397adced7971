/*
 * Deletes named entries inside one folder of a docs repository. When the repository reports a
 * deletion, it tells the client to navigate to the docs listing of that folder. The query holds
 * the repository type, folder path and names parsed by the delete meta. Execution resolves the
 * folder with setupOlapPath, deletes through the repository with a fresh docs request context, and
 * builds the reply.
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

public class UxDocsDeleteQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;
  @Nullable
  private final UxDocsEntryPath path;
  @Nullable
  private final List<String> names;

  public UxDocsDeleteQuery(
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
    // Stays null unless deleteEntities returns true, so a reply can succeed without any
    // navigation.
    UxActionContinuation continuation = null;
    // With null or empty names nothing is deleted and the repository is not even looked up; the
    // reply is still a success.
    if (names == null || names.isEmpty()) {
      return UxReply.actionSuccess(continuation);
    }
    OlapPath absPath = setupOlapPath(path);
    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
    if (repository.deleteEntities(docsContext, absPath, names)) {
      continuation = new UxActionContinuation(
          UxActionContinuationKind.NAVIGATE, UxDocsQueryMeta.createUseCase(queryContext, repositoryType, absPath)
      );
    }
    return UxReply.actionSuccess(continuation);
  }
}
