/*
 * Iterator over no nodes: hasNext is always false, nextNode throws, and close does nothing.
 */
package rallemex.iccube.server.repository.fs;

import java.io.IOException;
import java.util.NoSuchElementException;

public class FileNodeIteratorEmpty extends FileNodeIterator {

  @Override
  public void close() throws IOException {
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public FileNode nextNode() {
    throw new NoSuchElementException();
  }

}
