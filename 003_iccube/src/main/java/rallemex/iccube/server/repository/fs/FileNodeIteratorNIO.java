/*
 * Turns the entries of an open DirectoryStream into child FileNodes of the target directory, one
 * per nextNode call. close closes that stream, so the caller closes it through this iterator once
 * done.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.fs.OlapFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.Iterator;

public class FileNodeIteratorNIO extends FileNodeIterator {
  private final FileSession session;
  private final OlapFile target;
  private final DirectoryStream<Path> stream;
  private final Iterator<Path> iterator;
  private int counted;

  public FileNodeIteratorNIO(FileSession session, OlapFile target, DirectoryStream<Path> stream) {
    this.session = session;
    this.target = target;
    this.stream = stream;
    iterator = stream.iterator();
    counted = 0;
  }

  @Override
  public void close() throws IOException {
    stream.close();
  }

  @Override
  public boolean hasNext() {
    return iterator.hasNext();
  }

  @Override
  public FileNode nextNode() {
    // The post-increment checks for interruption on the 1st, 101st, 201st call and so on;
    // Thread.interrupted also clears the flag.
    if (counted++ % 100 == 0) {
      if (Thread.interrupted()) {
        throw new RuntimeException("interrupted: directory-iteration");
      }
    }

    Path next = iterator.next();
    File underlying = next.toFile();

    String parent = target.getPath();
    String path;
    if (parent == null) {
      // With no parent path the bare name is used, or the full path when the name is empty, as for
      // a filesystem root.
      path = underlying.getName().isEmpty() ? underlying.getPath() : underlying.getName();
    } else {
      path = new File(parent, underlying.getName()).getPath();
    }

    OlapFile file = target.createChild(path, underlying);
    return new FileNode(session, file);
  }

}
