/*
 * Adapts an OlapFile to the repository Node type. Names and paths are unescaped through
 * FilePathUtils, timestamps come from the underlying java.io.File, and reading and directory
 * walking are delegated to the file. The directory flag is fixed at construction from
 * file.isDirectory().
 */
package rallemex.iccube.server.repository.fs;

import rallemex.common.fs.CdVFilePath;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.server.repository.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.Consumer;

public class FileNode extends Node<FileSession> {
  private final OlapFile file;

  public FileNode(FileSession session, OlapFile file) {
    super(session, file.isDirectory());
    this.file = file;
  }

  public OlapFile file() {
    return file;
  }

  @Override
  public OlapPathEntry getName() {
    OlapPathEntry name = FilePathUtils.createFromFileName(file.getName());
    return name;
  }

  @Override
  public OlapPath getPath() {
    OlapPath path = FilePathUtils.createFromFilePath(file.getPath());
    return path;
  }

  @Override
  public Date getLastModified() {
    long lastModified = file.__getUnderlying().lastModified();
    // File.lastModified returns 0 when the file is missing or unreadable, and that case is
    // reported as null.
    if (lastModified > 0) {
      return new Date(lastModified);
    }

    return null;
  }

  @Override
  public Date getLastModifiedX() {
    File underlying = file.__getUnderlying();
    // For a directory ending in .icc-report, the time of its report-definition file is used; a
    // report folder touched today whose definition changed last week reports last week.
    if (underlying.isDirectory() && underlying.getName().endsWith(".icc-report")) {
      File report = new File(underlying, "report-definition.icc-report-def");
      if (report.isFile() && report.exists()) {
        return new Date(report.lastModified());
      }
    }

    return getLastModified();
  }

  @Override
  public long getLastModifiedTS() {
    return file.__getUnderlying().lastModified();
  }

  public InputStream createInputStream() throws IOException {
    return file.createInputStream();
  }

  public void processAllFiles(DirectoryStream.Filter<? super Path> filter, Consumer<CdVFilePath> action) throws IOException {
    file.processAllFiles(filter, action);
  }

}
