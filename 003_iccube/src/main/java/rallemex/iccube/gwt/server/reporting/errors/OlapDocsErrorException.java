/*
 * Checked exception for docs repository failures; each instance carries an OlapDocsError built
 * from a code and parameters. The first two constructors take an explicit code, with or without a
 * cause. The four one-argument ones wrap a repository, I/O, URI syntax or runtime failure as
 * UNEXPECTED_REPOSITORY_ERROR, with the cause's toString as the only parameter. Overload
 * resolution picks the wrapper by the argument's static type, so any other checked type needs an
 * explicit code.
 */
package rallemex.iccube.gwt.server.reporting.errors;

import rallemex.common.exception.CdException;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;

public class OlapDocsErrorException extends CdException {
  private static final long serialVersionUID = -5226744921476745122L;

  public OlapDocsErrorException(Exception ex, OlapDocsErrorCode errorCode, Serializable... params) {
    super(ex, new OlapDocsError(errorCode, params));
  }

  public OlapDocsErrorException(OlapDocsErrorCode errorCode, Serializable... params) {
    super(new OlapDocsError(errorCode, params));
  }

  public OlapDocsErrorException(RepositoryException unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, unexpected.toString()));
  }

  public OlapDocsErrorException(IOException unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, unexpected.toString()));
  }

  public OlapDocsErrorException(URISyntaxException unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, unexpected.toString()));
  }

  public OlapDocsErrorException(RuntimeException unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, unexpected.toString()));
  }
}
