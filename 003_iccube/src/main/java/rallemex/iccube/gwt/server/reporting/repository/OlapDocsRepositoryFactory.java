/*
 * Builds the document Repository from the MIME type table; building it can fail with a
 * RepositoryException.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.server.repository.Repository;
import rallemex.iccube.server.repository.RepositoryException;

public interface OlapDocsRepositoryFactory {
	Repository create(OlapDocsMimeTypes mimeTypes) throws RepositoryException;
}
