/*
 * Converts a repository exception into a user-facing error when its innermost cause is recognised.
 * Only a repository exception whose message reports a lock held by another process is mapped, to
 * REPOSITORY_SETUP_SHARE_ERROR. Every other case yields null.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.iccube.gwt.server.reporting.errors.OlapDocsError;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.server.repository.RepositoryException;

import org.jetbrains.annotations.Nullable;

public abstract class OlapDocsErrorHelper {

    private OlapDocsErrorHelper() {
    }

    @Nullable
    public static OlapDocsError extractCause(RepositoryException ex) {
        try {
            return unsafeExtractCause(ex);
        } catch(RuntimeException ignored) {
            // NOP, null is returned
            return null;
        }
    }

    @Nullable
    private static OlapDocsError unsafeExtractCause(RepositoryException ex) {
        // Follows getCause until it returns null, so the check applies to the deepest exception in
        // the chain and not to the wrapper passed in.
        Throwable rootCause = ex;
        for(; ; ) {
            Throwable cause = rootCause.getCause();
            if(cause == null) {
                break;
            }
            rootCause = cause;
        }
        if(rootCause instanceof RepositoryException jcrError) {
            String message = jcrError.getMessage();
            if(message != null && message.contains("locked by another process")) {
                return new OlapDocsError(OlapDocsErrorCode.REPOSITORY_SETUP_SHARE_ERROR);
            }
        }
        return null;
    }

}
