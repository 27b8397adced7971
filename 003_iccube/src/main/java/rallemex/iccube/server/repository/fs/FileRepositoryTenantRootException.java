/*
 * A RepositoryException subtype with no members of its own, told apart only by its type.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.server.repository.RepositoryException;

public class FileRepositoryTenantRootException extends RepositoryException {
}
