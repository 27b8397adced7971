/*
 * Downloads one or more named entries from a folder of a docs repository as a file attachment. The
 * repository packages the selection into an OlapAttachment. The reply wraps that attachment's
 * file, opened through a file system rooted at its parent directory on the query context's virtual
 * file system. It also carries the attachment name and a MIME type looked up from the file's
 * extension.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsDownloadQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;
  @Nullable
  private final UxDocsEntryPath path;
  @Nullable
  private final List<String> names;

  public UxDocsDownloadQuery(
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
    // With no names, or when the repository returns no attachment, the reply is a plain success
    // that carries no file.
    if (names == null || names.isEmpty()) {
      return UxReply.actionSuccess();
    }

    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();

    OlapPath absPath = setupOlapPath(path);
    OlapAttachment attachment = repository.download(docsContext, absPath, names);
    if (attachment == null) {
      return UxReply.actionSuccess();
    }

    // The MIME type comes from the extension of the stored file's name, not from attachmentName;
    // attachmentName is only passed on as the name given to the attachment.
    String mimeType = queryContext.getMimeTypeByExtension(attachment.file.getName());
    OlapFileSystem fs = OlapFileSystem.createFileSystem(queryContext.getVfs(), attachment.file.getParentFile());
    OlapFile olapFile = fs.create(attachment.file.getName());
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(olapFile, attachment.attachmentName, mimeType, true);
    return new UxAttachmentReply(wrapper, null);
  }
}
