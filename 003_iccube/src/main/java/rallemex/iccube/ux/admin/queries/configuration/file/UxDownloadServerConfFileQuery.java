/*
 * Serves a server configuration file as a downloadable attachment. The query holds the raw "file"
 * request parameter. executeQuery maps it to a UxServerConfFileType and takes the file location
 * from the server configuration or from the engine's notification service. handleFile then wraps
 * the file it finds on disk in an attachment reply. A blank or unparsable parameter, or the
 * Unknown type, gives a FILE_UNKNOWN error reply, and a file that is absent gives FILE_NOT_FOUND.
 */
package rallemex.iccube.ux.admin.queries.configuration.file;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDownloadServerConfFileQuery extends UxAdminQuery {
  /**
   * Raw value of the "file" request parameter, expected to match a UxServerConfFileType constant
   * name; executeQuery handles null and blank values.
   */
  @Nullable
  private final String fileType;

  protected UxDownloadServerConfFileQuery(@NotNull UxQueryMeta meta, @NotNull OlapRequestId requestId, @Nullable String fileType) {
    super(meta, requestId);
    this.fileType = fileType;
  }

  @NotNull
  @Override
  protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
    // With no type name to report, the error carries the placeholder "n/a".
    if (CdStringUtils.isNullOrBlank(fileType)) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_UNKNOWN, new Serializable[]{"n/a"}));
    }
    UxServerConfFileType serverConfFileType;
    // valueOf matches constant names exactly and is case-sensitive, so "conf" throws and ends in
    // FILE_UNKNOWN with "conf" as its argument.
    try {
      serverConfFileType = UxServerConfFileType.valueOf(fileType);
    } catch (IllegalArgumentException ex) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_UNKNOWN, new Serializable[]{fileType}));
    }
    switch (serverConfFileType) {
      case Conf:
        return handleServerConfiguration(queryContext, serverConfFileType);
      case ConfNotifs:
        return handleServerConfigurationNotification(queryContext, serverConfFileType);
    }
    // Reached for the Unknown constant, which parses but has no case above: "Unknown" gives
    // FILE_UNKNOWN with "Unknown" as its argument.
    return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_UNKNOWN, new Serializable[]{fileType}));
  }

  @NotNull
  private static UxReply handleServerConfiguration(@NotNull UxQueryContext queryContext, @NotNull UxServerConfFileType fileType) {
    IcCubeServerConfiguration configuration = queryContext.getApplicationContext().getConfiguration();
    File file = configuration.getXmlFile();
    return handleFile(queryContext, fileType, file);
  }

  @NotNull
  private static UxReply handleServerConfigurationNotification(@NotNull UxQueryContext queryContext, @NotNull UxServerConfFileType fileType) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    OlapEngineApplicationContext engineAppContext = appContext.getOlapEngineApplicationContext();
    OlapNotificationService service = engineAppContext.getNotificationService();
    File file = service.getConfigurationFile();
    return handleFile(queryContext, fileType, file);
  }

  @NotNull
  private static UxReply handleFile(@NotNull UxQueryContext queryContext, @NotNull UxServerConfFileType fileType, @Nullable File file) {
    if (file != null && file.exists()) {
      String mimeType = queryContext.getMimeTypeByExtension(file.getName());
      // The file is opened through a file system on the query's VFS rooted at its parent
      // directory, then looked up by its bare name.
      OlapFileSystem fs = OlapFileSystem.createFileSystem(queryContext.getVfs(), file.getParentFile());
      OlapFile olapFile = fs.create(file.getName());
      // The attachment is named after the file itself, and its MIME type is chosen from the file
      // name's extension.
      UxFileWrapper wrapper = UxFileWrapper.forOlapFile(olapFile, file.getName(), mimeType, false);
      return new UxAttachmentReply(wrapper, null);
    }
    return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, new Serializable[]{fileType}));
  }
}
