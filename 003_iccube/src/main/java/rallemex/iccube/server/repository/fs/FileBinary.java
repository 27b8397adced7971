/*
 * Gives lazy access to a FileNode's content: the first createInputStream call opens a stream,
 * later calls return that same stream, and dispose closes it and clears the field so the next call
 * opens a fresh one.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.server.repository.Binary;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class FileBinary implements Binary {
  private final FileNode node;

  private InputStream stream;

  public FileBinary(FileNode node) {
    this.node = node;
  }

  @Override
  public InputStream createInputStream() throws RepositoryException {
    if (stream == null) {
      try {
        stream = node.createInputStream();
      } catch (IOException ex) {
        throw new RepositoryException("Could not read the file [" + node.getPath() + "]", ex);
      }
    }
    return stream;
  }

  @Override
  public void dispose() {
    if (stream != null) {
      IOUtils.closeQuietly(stream);
      stream = null;
    }
  }

}
