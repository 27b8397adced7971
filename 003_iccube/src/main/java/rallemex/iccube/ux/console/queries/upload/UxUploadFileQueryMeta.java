/*
 * Defines the console query that receives uploaded files, and factory methods that build one
 * launching action per kind of upload. Each factory points a UxActionBuilder at the shared
 * UploadFile instance and attaches a FILE_TYPE field holding a UxFileType name and a FILE_EXT
 * field holding the expected extension. Documents, profile photos and dashboard installs get extra
 * fields. When such an upload comes back as a request, parseQuery reads FILE_TYPE as a UxFileType
 * and, if the X-File-Name header is present, builds a UxUploadFileQuery from it and the qqfile
 * file name. The field-name constants tie the actions and the parser together.
 */
package rallemex.iccube.ux.console.queries.upload;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsInstallVersionQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxUploadFileQueryMeta extends UxConsoleQueryMeta {

    /**
     * Field names written into the actions' parameters; parseQuery reads only FILE_TYPE, so that
     * name must keep matching between the factories below and the parser.
     */
    public final static String USER_UUID = "userUUID";
    public final static String FILE_TYPE = "fileType";
    public final static String FILE_EXT  = "fileExt";

    // doc
    public final static String REPOSITORY = "repository";
    public final static String PATH       = "path";
    public final static String OVERWRITE  = "overwrite";
    public final static String EXPAND_ZIP = "expandZIP";

    // dashboards
    public static final String BACKUP = "backup";

    /**
     * Shared instance that every createActionFor method passes to UxActionBuilder as the query the
     * action runs.
     */
    public static final UxUploadFileQueryMeta UploadFile = new UxUploadFileQueryMeta();

    /**
     * Registers under the console's UploadFile query name, which is kept in UxConsoleConstants.
     */
    public UxUploadFileQueryMeta() {
        super(UxConsoleConstants.QueryName.UploadFile);
    }

    /**
     * Always true: each action built below targets this upload query.
     */
    @Override
    public boolean isFileUpload() {
        return true;
    }

    /**
     * Adds no upload-specific rule; the answer is exactly the parent's.
     */
    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return super.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read before the header check, from the FILE_TYPE field that every factory below fills
        // with a UxFileType constant name, e.g. SCHEMA_BACKUP for createActionForBackup.
        UxFileType fileType = params.getEnumParameter(UxFileType.class, FILE_TYPE);

        // Only requests carrying an X-File-Name header are handled; the header's value is only
        // tested for null, and the file name passed on is taken from the qqfile parameter instead.
        String xFile = params.getHeader("X-File-Name");
        if (xFile != null) {
            String fileName = params.getStringParameter("qqfile");
            return new UxUploadFileQuery(this,
                                         params,
                                         fileType,
                                         fileName
            );
        }

        // Any request without that header, such as a plain form post, ends here with an unchecked
        // RuntimeException rather than a UxQueryParserException.
        throw new RuntimeException("internal error: unexpected UploadFile query : FORM");
    }

    /**
     * Action for uploading a deployed schema: FILE_TYPE SCHEMA_DEF_DEPLOYED with extension
     * icc-schema and placement 1. createActionForSchemaDef uses the same extension but with
     * SCHEMA_DEF instead.
     */
    @Nullable
    public static UxAction createActionForSchema(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        // Most factories follow this pattern: a builder on UploadFile, a translated caption, then
        // FILE_TYPE and FILE_EXT fields built with the same UxFieldMeta(STRING, false, true,
        // true).
        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadDeployedSchema"))
            .withPlacement(1)
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.SCHEMA_DEF_DEPLOYED.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("icc-schema")
                )
            )
            .build();
    }

    /**
     * Schema backup upload as a zip. It is the only factory here that also sets a search caption,
     * taken from the same UploadBackup key as the caption.
     */
    @Nullable
    public static UxAction createActionForBackup(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translateActionCaption("UploadBackup");
        String captionSearch = babylon.translateActionCaptionSearch("UploadBackup");

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(caption)
            .withCaptionSearch(captionSearch)
            .withPlacement(1)
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.SCHEMA_BACKUP.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("zip")
                )
            )
            .build();
    }

    /**
     * Offline schema upload, with the same zip extension and placement as the backup action; it
     * differs only in its caption and the SCHEMA_OFFLINE file type.
     */
    @Nullable
    public static UxAction createActionForOffline(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadOffline"))
            .withPlacement(1)
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.SCHEMA_OFFLINE.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("zip")
                )
            )
            .build();
    }

    /**
     * Alerts schedule upload with no placement set. Its extension comes from
     * IcCubeSchedulerKind.fileExtension(), which createActionForSchemaSchedules also uses, so both
     * expect the same extension.
     */
    @Nullable
    public static UxAction createActionForAlerts(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadAlerts"))
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.ALERTS_SCHEDULE.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(IcCubeSchedulerKind.fileExtension())
                )
            )
            .build();
    }

    /**
     * Same shape as the alerts action, told apart only by its caption and the SCHEMAS_SCHEDULE
     * file type.
     */
    @Nullable
    public static UxAction createActionForSchemaSchedules(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadSchemasSchedule"))
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.SCHEMAS_SCHEDULE.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(IcCubeSchedulerKind.fileExtension())
                )
            )
            .build();
    }


    /**
     * Users upload with extension icc-users and no placement.
     */
    @Nullable
    public static UxAction createActionForUsers(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadUsers"))
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.USERS.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("icc-users")
                )
            )
            .build();
    }

    /**
     * Profile photo upload for one user. The uuid, which may be null, goes as is into the
     * USER_UUID field placed ahead of FILE_TYPE, and the extension is fixed to png.
     */
    @Nullable
    public static UxAction createActionForUserProfilePhoto(UxQueryContext context, @Nullable String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadUserProfilePhoto"))
            .withParams(
                new UxField(babylon,
                             USER_UUID,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(uuid)
                ), new UxField(babylon,
                                FILE_TYPE,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(UxFileType.USER_PROFILE_PHOTO.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("png")
                )
            )
            .build();
    }


    @Nullable
    public static UxAction createActionForRoles(UxQueryContext context) {
        // When canEditOwnsRole(null) is false the method returns null instead of an action; the
        // factories above this one build unconditionally.
        if (!context.canEditOwnsRole(null))
            return null;

        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadRoles"))
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.ROLES.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("icc-roles")
                )
            )
            .build();
    }

    /**
     * Documents upload into a repository folder. Placement comes from the caller rather than being
     * fixed, and the action carries the repository type, the target path and two boolean options,
     * OVERWRITE and EXPAND_ZIP. Both options default to true but are built with differing
     * UxFieldMeta flags.
     */
    @Nullable
    public static UxAction createActionForDocs(UxQueryContext context, int placements, UxDocsRepositoryType repositoryType, OlapPath path) {
        UxBabylonService app = context.getUxBabylonService();

        // For an empty path the synopsis is translate("uploadTo", "/"); for a non-empty path it
        // uses path.toSimplePath(). The PATH field below always takes toSimplePath(), even for an
        // empty path.
        String synopsis = app.translate("uploadTo", !path.isEmpty() ? path.toSimplePath() : "/");

        // FILE_EXT gets an empty UxFieldValue here, so no extension is fixed for documents, unlike
        // every other factory.
        return (new UxActionBuilder(context, UploadFile))
            .withCaption(app.translateActionCaption("UploadFiles"))
            .withPlacement(placements)
            .withSynopsis(synopsis)
            .withParams(
                new UxField(app,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.DOCS.name())
                ),
                new UxField(app,
                             FILE_EXT,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue()
                ),
                new UxField(app,
                             REPOSITORY,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(repositoryType.name())
                ),
                new UxField(app,
                             PATH,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(path.toSimplePath())
                ),
                new UxField(app,
                             OVERWRITE,
                             new UxFieldMeta(UxFieldTypes.BOOLEAN, false, false, false),
                             new UxFieldValue(true)
                ),
                new UxField(app,
                             EXPAND_ZIP,
                             new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false),
                             new UxFieldValue(true)
                )
            )
            .build();
    }


    @Nullable
    public static UxAction createActionForDashboardsInstall(UxQueryContext context) {
        // Two guards, each returning null: UxReportingHelper.isReportingInDocs must hold, and the
        // context must be authorized for the DashboardsInstallVersion query.
        if (!UxReportingHelper.isReportingInDocs(context))
            return null;

        if (!UxDashboardsInstallVersionQueryMeta.DashboardsInstallVersion.isAuthorized(context))
            return null;

        UxBabylonService app = context.getUxBabylonService();
        // The caption and description of the BACKUP field both come from the backup.dashboard key.
        // The action itself gets an explicit id, DashboardsInstall, and no withCaption call.
        String caption = app.translate("backup.dashboard");
        UxHelpText description = app.translateWizardDescription("backup.dashboard");

        // BACKUP is built with the UxField constructor that takes a ready caption and description
        // rather than the translation service, and it defaults to true.
        return (new UxActionBuilder(context, UploadFile))
            .withId("DashboardsInstall")
            .withParams(
                new UxField(app,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.DASHBOARDS.name())
                ),
                new UxField(app,
                             FILE_EXT,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue("zip")
                ),
                new UxField(BACKUP,
                             caption,
                             description,
                             new UxFieldMeta(UxFieldTypes.BOOLEAN, false, true, false),
                             new UxFieldValue(true)
                )
            )
            .withPlacement(1)
            .build();
    }



    /**
     * Undeployed schema definition upload, identical to createActionForSchema apart from its
     * UploadSchemaDef caption and the SCHEMA_DEF file type.
     */
    @Nullable
    public static UxAction createActionForSchemaDef(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return (new UxActionBuilder(context, UploadFile))
            .withCaption(babylon.translateActionCaption("UploadSchemaDef"))
            .withPlacement(1)
            .withParams(
                new UxField(babylon,
                             FILE_TYPE,
                             new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                             new UxFieldValue(UxFileType.SCHEMA_DEF.name())
                ), new UxField(babylon,
                                FILE_EXT,
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue("icc-schema")
                )
            )
            .build();
    }
}
