/*
 * Handles an uploaded file for a docs repository. It reads the "repository", "path" and
 * "expandZIP" request parameters and streams the request body into the repository's upload. Every
 * failure becomes an error reply rather than a thrown exception. Parameter errors are logged and
 * translated before any stream is opened. IO and docs errors are logged with the file name and
 * translated through the UX or OLAP message services respectively.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxFileUploadReply;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class UxDocsHelper {

  /**
   * The private constructor together with abstract prevents instances, so only the static methods
   * are used.
   */
  private UxDocsHelper() {
  }

  public static UxFileUploadReply upload(UxQueryContext context, UxServerRequestParams params, String fileName) {
    try {
      // @formatter:off
      UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repository");
      // The path arrives as a simple path string rather than through getPathParameter.
      OlapPath path = OlapPath.createFromSimplePath(params.getStringParameter("path"));
      boolean overwrite = true;
      // expandZIP is the only flag taken from the request; the call below always passes overwrite
      // as true.
      boolean expandZIP = params.getBooleanParameter("expandZIP");
      // @formatter:on
      return upload(context, params, repositoryType, path, fileName, true, expandZIP);
    } catch (UxQueryParserException ex) {
      // @formatter:off
      OlapLoggers.UX_REQUEST.error("[UX] upload file error", ex);
      // Parse errors in the parameters are reported through the OLAP message service, and no
      // upload is attempted.
      return UxFileUploadReply.error(ex.getError().asMessage(context.getOlapBabylonService()));
      // @formatter:on
    }
  }

  private static UxFileUploadReply upload(UxQueryContext context, UxServerRequestParams params, UxDocsRepositoryType repositoryType, OlapPath path, String fileName, boolean overwrite, boolean expandZIP) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDocsRepository repository = context.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = context.createDocsRequestContext();
    File tmpDirectory = context.getTmpDirectory();
    // Starts as null so the finally block can close whatever was opened. closeQuietly accepts null
    // and swallows close errors.
    InputStream in = null;
    try {
      in = params.getInputStream();
      // The temp directory from the context is handed to the repository along with the stream,
      // file name and both flags.
      repository.upload(docsContext, tmpDirectory, path, in, fileName, overwrite, expandZIP);
      return UxFileUploadReply.success();

    } catch (IOException ex) {
      // @formatter:off
      OlapLoggers.UX_REQUEST.error("[UX] upload file [" + fileName + "] error", ex);
      // The exception's localized message becomes the argument of the "uploadFileError" text.
      String message = babylon.translate("uploadFileError", ex.getLocalizedMessage());
      return UxFileUploadReply.error(message);
      // @formatter:on
    } catch (OlapDocsErrorException ex) {
      // @formatter:off
      OlapLoggers.UX_REQUEST.error("[UX] upload file [" + fileName + "] error", ex);
      return UxFileUploadReply.error(ex.getError().asMessage(context.getOlapBabylonService()));
      // @formatter:on
    } finally {
      // Runs on success and on both failure paths, so the request stream is closed in each case.
      IOUtils.closeQuietly(in);
    }
  }
}
