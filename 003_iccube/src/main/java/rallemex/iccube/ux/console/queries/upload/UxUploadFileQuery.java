/*
 * Accepts one uploaded file from a console request and installs it according to its declared type.
 * executeQuery checks the file name, runs the authorization check of the query that owns that kind
 * of data, then hands the request to a per-type helper. Most helpers first reject a wrong file
 * extension, then stream the body into a server service (scheduler, backup manager, user or role
 * store, schema builder, file system) and turn IO or domain failures into a translated
 * uploadFileError reply. Role uploads are the only ones run for all schemas under a write lock.
 * Profile photos are buffered in memory and must be 40x40 PNG images.
 */
package rallemex.iccube.ux.console.queries.upload;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsDeleteQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsHelper;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRolesException;
import rallemex.iccube.ux.admin.queries.roles.UxRolesHelper;
import rallemex.iccube.ux.admin.queries.roles.UxRolesQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemasScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.UxUnloadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUsersException;
import rallemex.iccube.ux.admin.queries.users.UxUsersHelper;
import rallemex.iccube.ux.admin.queries.users.UxUsersQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaInfo;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxFileUploadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.console.UxConsoleQuery;
import rallemex.iccube.ux.console.queries.profile.UxUserProfileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.util.IO;
import org.jetbrains.annotations.Nullable;

public class UxUploadFileQuery extends UxConsoleQuery {
    /**
     * Kept whole, not only its stream, because helpers read both the body stream and extra
     * parameters such as userUUID, and some pass it on to other services.
     */
    private final UxServerRequestParams params;
    /**
     * Fixed when the query is built; it decides the authorization check, the lock mode and the
     * handler.
     */
    private final UxFileType fileType;

    /**
     * Name of the uploaded file as sent by the client. Most handlers check its extension, and it
     * names the destination for schema files, backups and snapshots. A null or blank value makes
     * executeQuery fail before any handler runs.
     */
    @Nullable
    private final String fileName;

    protected UxUploadFileQuery(UxQueryMeta meta, UxServerRequestParams params, UxFileType fileType, @Nullable String fileName) {
        super(meta, params.getRequestId());

        this.params = params;
        this.fileType = fileType;
        this.fileName = fileName;
    }

    /// ///////////////////////
    // UxQuery Implementation

    @Override
    public boolean isForAllSchemas() {
        // Only role uploads are scoped to all schemas; this pairs with the WRITE lock mode below,
        // which is likewise reserved for ROLES.
        return fileType == UxFileType.ROLES;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // Every other file type takes no schema lock (NONE).
        return fileType == UxFileType.ROLES
            ? IcCubeSchemaAccessLockMode.WRITE
            : IcCubeSchemaAccessLockMode.NONE;
    }

    /// ///////////////////////
    // Abstract Methods

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // Runs before any authorization check or handler, so each handler below may assume a
        // non-blank name.
        if ((fileName == null) || CdStringUtils.isNullOrBlank(fileName)) {
            return UxFileUploadReply.error("missing fileName parameter");
        }

        try {
            // Each branch calls assertAuthorized on the meta of the admin or builder query that
            // manages that data, and only then runs the handler, whose reply becomes the result.
            return switch (fileType) {
                case ALERTS_SCHEDULE -> {
                    UxAlertsQueryMeta.Alerts.assertAuthorized(queryContext);
                    yield executeForScheduler(queryContext, params, fileName, IcCubeSchedulerKind.ALERTS);
                }
                case DOCS -> {
                    // Doc uploads are gated by the docs-delete query's authorization.
                    UxDocsDeleteQueryMeta.DocsDelete.assertAuthorized(queryContext);
                    yield executeForDocsUpload(queryContext, params, fileName);
                }
                case DASHBOARDS -> {
                    UxReportingQueryMeta.Reporting.assertAuthorized(queryContext);
                    yield executeForDashboardsInstall(queryContext, params, fileName);
                }
                case ROLES -> {
                    UxRolesQueryMeta.Roles.assertAuthorized(queryContext);
                    // Beyond the roles query right, the user must also be allowed to edit roles. A
                    // refusal is thrown so the catch below reports it like any other
                    // OlapRoleAuthorizationException.
                    if (!queryContext.canEditOwnsRole(null)) {
                        throw new OlapRoleAuthorizationException(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.QUERY_NOT_AUTHORIZED, new Serializable[]{UxRolesQueryMeta.Roles.queryName().name()}));
                    }

                    yield executeForRoles(queryContext, params, fileName);
                }
                case SCHEMAS_SCHEDULE -> {
                    UxSchemasScheduleQueryMeta.SchemasSchedule.assertAuthorized(queryContext);
                    yield executeForScheduler(queryContext, params, fileName, IcCubeSchedulerKind.SCHEMAS);
                }
                case SCHEMA_BACKUP -> {
                    UxBackupsQueryMeta.Backups.assertAuthorized(queryContext);
                    yield executeForSchemaBackup(queryContext, params, fileName);
                }
                case SCHEMA_DEF -> {
                    UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(queryContext);
                    yield executeForSchemaDefinition(queryContext, params, fileName);
                }
                case SCHEMA_DEF_DEPLOYED -> {
                    UxUnloadedSchemasQueryMeta.UnloadedSchemas.assertAuthorized(queryContext);
                    yield executeForDeployedSchemaDefinition(queryContext, params, fileName);
                }
                case SCHEMA_OFFLINE -> {
                    UxOfflinesQueryMeta.Offlines.assertAuthorized(queryContext);
                    yield executeForSchemaOffline(queryContext, params, fileName);
                }
                case USERS -> {
                    UxUsersQueryMeta.Users.assertAuthorized(queryContext);
                    yield executeForUsers(queryContext, params, fileName);
                }
                case USER_PROFILE_PHOTO -> {
                    UxUserProfileQueryMeta.UserProfile.assertAuthorized(queryContext);
                    yield executeForUserProfile(queryContext, params, fileName);
                }
                // Reached by any type without a case above, which includes DOCS_BACKUP; the reply
                // carries the translated invalidFileType message.
                default -> UxFileUploadReply.error(babylon.translate("invalidFileType", fileType));
            };
        } catch (OlapRoleAuthorizationException ex) {
            // Authorization failures are not propagated: they are logged and sent back as an
            // upload error translated through the OLAP babylon service. Other runtime exceptions
            // from the handlers are not caught here.
            OlapLoggers.UX_REQUEST.error("[UX] upload file authorization error", ex);

            return UxFileUploadReply.error(ex.getError().asMessage(queryContext.getOlapBabylonService()));
        }
    }

    ///////////////////////
    // Helpers

    private static UxFileUploadReply executeForDeployedSchemaDefinition(UxQueryContext context, UxServerRequestParams params, String fileName) {
        // The following conditions HAVE TO BE true :
        // (1) the file name ends with ".icc-schema"
        // (2) there is no .icc-schema file with the same name

        if (!fileName.endsWith(".icc-schema")) {
            // Uses the full ".icc-schema" suffix, so "sales.icc-schema" passes and "sales.xml" is
            // rejected before any file-system access.
            return UxFileUploadReply.error("file extension mismatch (expected: *.icc-schema)");
        }

        UxBabylonService babylon = context.getUxBabylonService();
        OlapDirectoriesResolved resolvedDirectories = context.getResolvedDirectories();

        // The destination is the cubes directory, reached through the resolved virtual file
        // system; the file keeps exactly the uploaded name.
        OlapFileSystem cubes = OlapFileSystem.createFileSystem(resolvedDirectories.getVfs(), resolvedDirectories.getCubesDirectory());
        OlapFile dest = cubes.create(fileName);
        File destFile = dest.__getUnderlying();

        // An existing file of the same name is never overwritten; the upload fails instead, and
        // only a new name is logged and written.
        if (dest.exists()) {
            return UxFileUploadReply.error("file exists");
        } else {
            OlapLoggers.UX_REQUEST.info("[UX] uploading schema definition [" + fileName + "] to : " + destFile.getAbsolutePath());
        }

        InputStream in = null;

        try {
            in = params.getInputStream();

            // Deploy the schema factory file
            OlapEngineSchemaDefFactoryHelper helper = context.getDeployedSchemaDefFactoryHelper();
            String savedBy = context.getUserName();
            String operation = "uploaded";

            // The helper writes the streamed content to destFile, recording the current user as
            // saver and "uploaded" as the operation. An IOException from it or from opening the
            // stream becomes a translated uploadFileError reply.
            helper.writeSchemaDefFactoryFileContent(savedBy, destFile, in, operation);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] schema definition file [ " + fileName + " ] deployment error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            // Closes the request stream on both success and failure; closeQuietly also tolerates
            // the null left when getInputStream itself threw.
            IOUtils.closeQuietly(in);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForScheduler(UxQueryContext context, UxServerRequestParams params, String fileName, IcCubeSchedulerKind schedulerKind) {
        // One handler serves both alert and schema schedules; the kind chosen in executeQuery
        // selects which scheduler receives the definition.
        if (!fileName.endsWith(IcCubeSchedulerKind.fileExtensionX())) {
            return UxFileUploadReply.error("file extension mismatch (expected: *." + IcCubeSchedulerKind.fileExtension() + ")");
        }

        UxBabylonService babylon = context.getUxBabylonService();
        InputStream in = null;

        try {
            in = params.getInputStream();

            IcCubeScheduler scheduler = context.getScheduler(schedulerKind);
            // The definition is imported from the raw stream and scheduled in one call, using the
            // context as runtime context. Both IO errors and definition errors become an
            // uploadFileError reply.
            scheduler.importAndScheduleDefinitionX(context.asRuntimeContext(), null, in);
        } catch (IOException | IcCubeSchedulerDefinitionErrorException e) {
            OlapLoggers.UX_REQUEST.error("[UX] " + schedulerKind.nameLC() + " deployment error", e);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", e.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForSchemaBackup(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith(".zip")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.zip)");
        }

        UxBabylonService babylon = context.getUxBabylonService();

        try {
            M_BackupManager backupManager = context.getBackupManager();

            // Strips the last extension, so "sales.zip" becomes "sales", the name the backup is
            // imported under; the catch below therefore logs the stripped name.
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
            // The stream is passed as a method reference rather than opened here, so this method
            // has no stream of its own to close.
            backupManager.importBackup(fileName, params::getInputStream);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] schema backup [ " + fileName + " ] deployment error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForSchemaOffline(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith(".zip")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.zip)");
        }

        // Beyond the .zip suffix, the name must pass the offline helper's validity test before any
        // directory is resolved.
        if (!OlapBuilderOfflineHelper.isValid(fileName)) {
            return UxFileUploadReply.error("file name invalid");
        }

        OlapDirectoriesResolved directories = context.getResolvedDirectories();
        CdVFileSystem vfs = directories.getVfs();
        File snapshots = directories.getOfflineDirectory();
        OlapFileSystem fs = OlapFileSystem.createFileSystem(vfs, snapshots);
        // "sales.zip" gives the snapshot directory "sales" under the offline directory.
        String destDirectoryName = fileName.substring(0, fileName.lastIndexOf('.'));
        OlapFile destDirectory = fs.create(destDirectoryName);

        // An existing snapshot is not merged or replaced; the user must delete it first.
        if (destDirectory.exists()) {
            return UxFileUploadReply.error("existing schema snapshot [" + fileName + "] (delete first the existing snapshot)");
        }

        UxBabylonService babylon = context.getUxBabylonService();

        try {
            // The virtual file system unpacks the zip into the destination directory, pulling the
            // body through the method reference.
            vfs.uploadZip(destDirectory.__getUnderlying(), params::getInputStream);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] schema snapshot [ " + fileName + "] upload error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForUsers(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith(".icc-users")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.icc-users)");
        }

        UxBabylonService babylon = context.getUxBabylonService();
        InputStream in = null;

        try {
            // The stream is assigned inside the call so the finally block can close it. User
            // definitions are applied with "uploaded" as the operation, and any UxUsersException
            // or IOException becomes an uploadFileError reply.
            UxUsersHelper.applyUserDefinitions(context, (in = params.getInputStream()), "uploaded");
        } catch (UxUsersException | IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] users deployment error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForUserProfile(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith(".png")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.png)");
        }

        UxBabylonService babylon = context.getUxBabylonService();
        // The whole upload is buffered in memory because the bytes are used twice: once to
        // validate the image and once to Base64-encode it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        InputStream in = null;

        try {
            in = params.getInputStream();
            // A read failure here returns before validation, so no partial photo is stored.
            IO.copy(in, out);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] user's photo copy error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            IOUtils.closeQuietly(in);
        }

        String photoBase64;

        try {
            byte[] content = out.toByteArray();

            // Throws IOException unless the bytes decode as a 40x40 PNG, which lands in the
            // format-error branch below.
            assertImageFormat(content);
            photoBase64 = Base64.encodeBase64String(content);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] user's photo format error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        }

        IOlapAuthenticationService service = context.getAuthenticationService();

        // Without an explicit user UUID, the photo goes to the current user.
        String userUUID = params.getStringParameter("userUUID");

        // A blank or missing userUUID means the current user: their definition is looked up by
        // login name and its UUID is used instead.
        if (CdStringUtils.isNullOrBlank(userUUID)) {
            String userName = context.getUserName();
            OlapUserDefinition user = service.getUserDefinitionByName(userName);

            if (user == null) {
                // The current user has no definition in the authentication service, so there is
                // nowhere to attach the photo.
                return UxFileUploadReply.error(UxErrorCode.USER_PROFILE_MISSING.asMessage(babylon, new Serializable[0]));
            }

            userUUID = user.getUUID();
        }

        // A non-null result describes why the photo was refused and is passed through as the error
        // reply; null means it was saved.
        UxValidationResult error = UxUsersHelper.saveUserPhoto(context, userUUID, photoBase64);

        if (error != null) {
            return UxFileUploadReply.error(error);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForRoles(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith(".icc-roles")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.icc-roles)");
        }

        UxBabylonService babylon = context.getUxBabylonService();
        InputStream in = null;

        try {
            // Same pattern as the users upload: the stream is captured for the finally block, and
            // role definitions are applied with "uploaded" as the operation.
            UxRolesHelper.applyRoleDefinitions(context, (in = params.getInputStream()), "uploaded");
        } catch (UxRolesException | IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] roles deployment error", ex);

            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return UxFileUploadReply.success();
    }

    private static UxFileUploadReply executeForDocsUpload(UxQueryContext context, UxServerRequestParams params, String fileName) {
        // No extension check is done here; validation, storage and the reply are all left to
        // UxDocsHelper.
        return UxDocsHelper.upload(context, params, fileName);
    }

    private static UxFileUploadReply executeForDashboardsInstall(UxQueryContext context, UxServerRequestParams params, String fileName) {
        InputStream in = null;

        try {
            in = params.getInputStream();

            // No extension check happens in this method. The helper's reply is returned as is, and
            // the finally block still closes the stream after a successful return.
            return UxReportingHelper.installDashboards(context, params, fileName, in);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] upload file [" + fileName + "] error", ex);

            UxBabylonService babylon = context.getUxBabylonService();
            String message = babylon.translate(/* uploadFileError */ "uploadFileError", ex.getLocalizedMessage());

            return UxFileUploadReply.error(message);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static UxFileUploadReply executeForSchemaDefinition(UxQueryContext context, UxServerRequestParams params, String fileName) {
        if (!fileName.endsWith("icc-schema")) {
            return UxFileUploadReply.error("file extension mismatch (expected: *.icc-schema)");
        }

        // The schema builder's persistent service stores the definition, unlike the
        // deployed-schema upload, which writes straight into the cubes directory.
        UxBuilderSchemaService service = context.getPersistentSchemaService();

        try {
            // The service reads the body from params itself and reports failures as
            // UxBuilderSchemaServiceException carrying a CdError.
            UxBuilderSchemaInfo uploadedSchemaInfo = service.saveSchemaDefForUpload(context.getUserName(), fileName, params);

            // The file has been uploaded fine => return the new schema builder home
            String schemaName = uploadedSchemaInfo.getSchemaName();
            // On success the reply carries a use case opening the builder home for the new schema,
            // identified by its name and the factory file's relative path.
            UxSchemaFactoryFile factoryFile = UxSchemaFactoryFile.fromFile(context, true, uploadedSchemaInfo.getFactoryFile());
            UxSchemaId schemaId = new UxSchemaId(schemaName, factoryFile.relativePath());
            UxUseCase useCase = new UxUseCaseBuilder(context, UxSchemaBuilderHomeQueryMeta.BuilderHomeS, schemaId)
                .withId(UxBuilderUseCaseName.BuilderHomeS).build(false);

            return UxFileUploadReply.success(useCase);
        } catch (UxBuilderSchemaServiceException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] schema definition file [ " + fileName + " ] deployment error", ex);

            // The CdError is first rendered through the OLAP babylon service, then wrapped in the
            // UX uploadFileError message.
            CdError error = ex.error();
            String errorMessage = error.asMessage(context.getOlapBabylonService());

            UxBabylonService babylon = context.getUxBabylonService();
            String message = babylon.translate(/* uploadFileError */ "uploadFileError", errorMessage);

            return UxFileUploadReply.error(message);
        }
    }

    ////////////////////////
    // Validations

    public static void assertImageFormat(byte[] content) throws IOException {
        // Validates uploaded image bytes: only a PNG of exactly 40 by 40 pixels passes, and every
        // rejection is an IOException, so callers handle it like a read error.
        ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(content));

        // If no installed ImageIO reader recognises the bytes, for example a text file renamed to
        // .png, the upload is rejected here.
        Iterator readers = ImageIO.getImageReaders(stream);

        if (!readers.hasNext()) {
            throw new IOException("image format not supported (expecting a PNG image)");
        }

        // Only the first matching reader is used; its format name is checked after decoding.
        ImageReader reader = (ImageReader) readers.next();
        ImageReadParam param = reader.getDefaultReadParam();

        // Reads forward only and ignores metadata; only image index 0 is decoded below.
        reader.setInput(stream, true, true);

        try {
            BufferedImage bi = reader.read(0, param);
            String format = reader.getFormatName();

            // Checked after decoding, so a valid JPEG or GIF sent with a .png name is still
            // refused here.
            if (!"png".equalsIgnoreCase(format)) {
                throw new IOException("image format [" + format + "] not supported (expecting a PNG image)");
            }

            int height = bi.getHeight();
            int width = bi.getWidth();

            // A 40x40 PNG passes, while 40x41 or 64x64 fails; the message prints height before
            // width.
            if ((height != 40) || (width != 40)) {
                throw new IOException("image size [" + height + "x" + width + "] not supported (expecting 40x40)");
            }
        } finally {
            // Releases the reader and closes the image stream whether the checks inside the try
            // pass or throw.
            reader.dispose();
            stream.close();
        }
    }
}
