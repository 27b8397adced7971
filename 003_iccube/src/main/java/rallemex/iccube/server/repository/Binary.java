/*
 * Binary content that can be opened as an input stream and then disposed.
 */
package rallemex.iccube.server.repository;

import java.io.InputStream;

public interface Binary {
  InputStream createInputStream() throws RepositoryException;

  void dispose();
}
