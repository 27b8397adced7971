/*
 * Returns the content of a server configuration file as a payload reply for display, together with
 * a use case chosen by file type. executeQuery parses the "file" parameter, stores the matching
 * use case in the useCase field, and calls a handler that locates the file from the server
 * configuration or the engine's notification service. handleFile then builds the content through
 * UxFileUtils. Unlike the download query, an absent or unrecognised type comes back as a success
 * reply carrying a FILE_UNKNOWN status and a translated message. attachUseCase reads useCase, so
 * it depends on executeQuery having run first.
 */
package rallemex.iccube.ux.admin.queries.configuration.file;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.file.UxFileReplyPayload;
import rallemex.iccube.ux.common.file.UxFileStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxServerConfFileQuery extends UxAdminQuery {
  @Nullable
  private final String fileType;
  /**
   * Set by executeQuery only for Conf and ConfNotifs. It stays null for blank, unparsable or
   * Unknown types, which attachUseCase maps to the ServerConfFileUnknown use case.
   */
  @Nullable
  private UxUseCase useCase;

  protected UxServerConfFileQuery(@NotNull UxQueryMeta meta, @NotNull OlapRequestId requestId, @Nullable String fileType) {
    super(meta, requestId);
    this.fileType = fileType;
  }

  @NotNull
  @Override
  protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // A blank type yields a translated FILE_UNKNOWN message with "n/a" as its argument, wrapped in
    // a success reply rather than an error.
    if (CdStringUtils.isNullOrBlank(fileType)) {
      return UxReply.success(new UxFileReplyPayload(UxFileStatus.FILE_UNKNOWN, babylon.translate(UxFileStatus.FILE_UNKNOWN.tag(), "n/a")));
    }
    UxServerConfFileType serverConfFileType;
    try {
      serverConfFileType = UxServerConfFileType.valueOf(fileType);
    } catch (IllegalArgumentException ex) {
      // The parse failure is logged under the query name before it is reported. The message
      // argument is the raw parameter, for example "conf" for a lower-case value.
      OlapLoggers.UX_REQUEST.error("[UX] " + meta.queryName().name() + " error", ex);
      return UxReply.success(new UxFileReplyPayload(UxFileStatus.FILE_UNKNOWN, babylon.translate(UxFileStatus.FILE_UNKNOWN.tag(), fileType)));
    }
    switch (serverConfFileType) {
      case Conf:
        useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfFile);
        return handleServerConfiguration(queryContext);
      case ConfNotifs:
        useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfNotifsFile);
        return handleServerConfigurationNotification(queryContext);
    }
    // Unknown parses but matches no case, so it ends here with useCase still null.
    return UxReply.success(new UxFileReplyPayload(UxFileStatus.FILE_UNKNOWN, babylon.translate(UxFileStatus.FILE_UNKNOWN.tag(), fileType)));
  }

  @Override
  protected void attachUseCase(@NotNull UxQueryContext queryContext, @NotNull UxPayloadReply reply) {
    if (useCase != null) {
      reply.withUseCase(useCase);
    } else {
      reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.ServerConfFileUnknown));
    }
  }

  @NotNull
  private UxReply handleServerConfiguration(@NotNull UxQueryContext queryContext) {
    IcCubeServerConfiguration configuration = queryContext.getApplicationContext().getConfiguration();
    File file = configuration.getXmlFile();
    return handleFile(queryContext, file);
  }

  @NotNull
  private UxReply handleServerConfigurationNotification(@NotNull UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    OlapEngineApplicationContext engineAppContext = appContext.getOlapEngineApplicationContext();
    OlapNotificationService service = engineAppContext.getNotificationService();
    File file = service.getConfigurationFile();
    return handleFile(queryContext, file);
  }

  @NotNull
  private UxReply handleFile(@NotNull UxQueryContext queryContext, @Nullable File file) {
    String mimeType = "application/octet-stream";
    if (file != null) {
      mimeType = queryContext.getMimeTypeByExtension(file.getName());
    }
    OlapFile olapFile = null;
    if (file != null) {
      OlapFileSystem fs = OlapFileSystem.createFileSystem(queryContext.getVfs(), file.getParentFile());
      olapFile = fs.create(file.getName());
    }
    // When a file exists, the displayed name is the OlapFile path rather than the bare file name.
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(olapFile, file != null ? olapFile.getPath() : fileType, mimeType, false);
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper);
  }
}
