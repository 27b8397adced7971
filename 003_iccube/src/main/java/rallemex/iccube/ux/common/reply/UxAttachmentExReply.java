/*
 * Streams an attachment whose bytes come from a caller-supplied Writer callback rather than from a
 * file. The nested wrapper gives only a name and mime type to the inherited header logic, and
 * reports length -1. Because writeFile is overridden, the wrapper's stream methods are never
 * reached; they throw if they are. deleteOnExit is false, so nothing is deleted afterwards.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class UxAttachmentExReply extends UxAttachmentReply {
  private final Writer writer;

  public UxAttachmentExReply(String name, String mimeType, Writer writer) {
    // A null attachment name makes the base class fall back to the wrapper's name.
    super(new FakeFileWrapper(name, mimeType), null);
    this.writer = writer;
  }

  @Override
  protected void writeFile(HttpServletResponse response) throws IOException {
    OutputStream out = response.getOutputStream();

    // The callback writes straight to the servlet stream; this method flushes it but does not
    // close it.
    writer.write(out);
    out.flush();
  }

  @FunctionalInterface
  public interface Writer {
    void write(OutputStream out) throws IOException;
  }

  private static class FakeFileWrapper implements UxFileWrapper {
    private final String name;
    private final String mimeType;

    public FakeFileWrapper(String name, String mimeType) {
      this.name     = name;
      this.mimeType = mimeType;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getMimeType() {
      return mimeType;
    }

    @Override
    public boolean deleteOnExit() {
      return false;
    }

    @Override
    public String getAbsolutePath() {
      // There is no real path, so the name doubles as the path used in log messages.
      return getName();
    }

    @Override
    public boolean exists() {
      return false;
    }

    @Override
    public long length() {
      // -1 reaches the header writer as an unknown length.
      return -1;
    }

    @Override
    public InputStream createInputStream() throws IOException {
      throw new RuntimeException("internal error: inconsistent usage of input-stream");
    }

    @Override
    public Reader createInputStreamReader(InputStream is) {
      throw new RuntimeException("internal error: inconsistent usage of input-stream-reader");
    }

    @Override
    public boolean delete() {
      return false;
    }
  }
}
