/*
 * Builds a two-column property/value table that describes one schema, found by name or by factory
 * file path, for the admin UI or the REST API. executeQuery sorts the schema into one of four
 * states and stores what it finds in instance fields: loading, loaded, unloaded (a factory XML on
 * disk that the engine does not hold) or invalid (that XML failed to unmarshal). It then hands off
 * to a builder for that state. attachUseCase reads the same fields, so it only picks a
 * state-specific use case after executeQuery has run on the same instance.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.errors.OlapBuilderError;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestsQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaInfoQuery extends UxAbstractSchemaQuery {
    /**
     * Kept whole, while its name and file parts are copied out below. Either part may be null or
     * blank, and executeQuery needs at least one of them to be set.
     */
    private final UxSchemaId schemaId;
    @Nullable
    private final String schemaName;
    @Nullable
    private final String factoryFileName;

    /**
     * Set when the engine reports the schema as currently loading. This state outranks all the
     * others in both executeQuery and attachUseCase.
     */
    @Nullable
    private OlapSchemaInformation loadingSchema;
    /**
     * Set when the engine already holds the schema. Its factory and runtime details feed the
     * loaded branch of the table.
     */
    @Nullable
    private OlapSchemaInformation loadedSchema;
    /**
     * Unmarshalled from the factory XML only when the engine knows neither a loading nor a loaded
     * schema and the file exists. Otherwise it stays null, even though it is not annotated as
     * nullable.
     */
    private IOlapBuilderSchemaDefFactory unloadedSchema;
    /**
     * Holds the builder error caught while unmarshalling the factory XML. It marks the invalid
     * state.
     */
    @Nullable
    private OlapBuilderError invalidSchema;

    /**
     * The fields above are filled by executeQuery, not here, so a fresh instance starts with every
     * state field null.
     */
    protected UxSchemaInfoQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, tableOptions);

        this.schemaId = schemaId;

        this.schemaName = schemaId.schemaName;
        this.factoryFileName = schemaId.schemaFile;
    }

    /* **********************************************************************************************
     * Attributes
     * *********************************************************************************************/

    @Override
    @Nullable
    public String getSchemaName() {
        return this.schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.NONE;
    }

    /* **********************************************************************************************
     * Execute
     * *********************************************************************************************/

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // With neither a name nor a file there is nothing to look up, so the reply is
        // SCHEMA_UNKNOWN with an empty argument.
        if (CdStringUtils.isNullOrBlank(this.schemaName) && CdStringUtils.isNullOrBlank(this.factoryFileName)) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEMA_UNKNOWN, new Serializable[]{""}));
        }

        OlapEngineComponent engine = queryContext.getOlapEngineComponent();
        OlapRuntimeContext rContext = queryContext.asRuntimeContext();

        // The name wins over the file. When both are set, only the name is used for the lookup,
        // and the file is resolved through createSchemaFactoryFile only when the name is blank.
        if (CdStringUtils.isNotNullAndNotBlank(this.schemaName)) {
            this.loadingSchema = engine.getLoadingSchemaInformation(rContext, this.schemaName);
        } else if (CdStringUtils.isNotNullAndNotBlank(this.factoryFileName)) {
            this.loadingSchema = engine.getLoadingSchemaInformation(rContext, queryContext.createSchemaFactoryFile(false, this.factoryFileName).__getUnderlying());
        }

        // Same name-before-file rule as the loading lookup, so both lookups always query the
        // engine by the same key.
        if (CdStringUtils.isNotNullAndNotBlank(this.schemaName)) {
            this.loadedSchema = engine.getLoadedSchemaInformation(rContext, this.schemaName);
        } else if (CdStringUtils.isNotNullAndNotBlank(this.factoryFileName)) {
            this.loadedSchema = engine.getLoadedSchemaInformation(rContext, queryContext.createSchemaFactoryFile(false, this.factoryFileName).__getUnderlying());
        }

        // Disk is consulted only as a fallback when the engine knows neither state and a file name
        // exists, so a name-only lookup never unmarshals anything. A missing path or a directory
        // leaves unloadedSchema null, which ends in SCHEMA_UNKNOWN below.
        if (this.loadingSchema == null && this.loadedSchema == null && CdStringUtils.isNotNullAndNotBlank(this.factoryFileName)) {
            try {
                File factoryFile = queryContext.createSchemaFactoryFile(false, this.factoryFileName).__getUnderlying();

                if (factoryFile.exists() && factoryFile.isFile()) {
                    this.unloadedSchema = engine.unmarshallXmlFactory(queryContext.asRuntimeContext(), factoryFile);
                }
            } catch (OlapBuilderErrorException ex) {
                // The error is stored before returning so that attachUseCase later sees the
                // invalid state. factoryFileName is non-blank on this path, which
                // executeQueryForInvalid requires.
                this.invalidSchema = ex.getError();

                return this.executeQueryForInvalid(queryContext);
            }
        }

        // Loading is checked before loaded, so a schema the engine reports in both states is shown
        // as loading.
        if (this.loadingSchema != null) {
            return this.executeQueryForLoading(queryContext);
        }

        if (this.loadedSchema == null && this.unloadedSchema == null) {
            // This branch reaches the invalid table only if an error is already recorded on this
            // instance.
            if (this.invalidSchema != null) {
                return this.executeQueryForInvalid(queryContext);
            }

            // The error names the schema name when present, otherwise the file name. For example,
            // a blank name with file sales.xml gives SCHEMA_UNKNOWN carrying sales.xml.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEMA_UNKNOWN, new Serializable[]{CdStringUtils.isNotNullAndNotBlank(this.schemaName) ? this.schemaName : this.factoryFileName}));
        }

        return this.executeQueryForLoadedUnloaded(queryContext);
    }

    /**
     * Always emits the name, a LOADING status and the load request UUID. Live details follow only
     * while the request status manager still knows that UUID.
     */
    private UxReply executeQueryForLoading(UxQueryContext context) {
        IOlapBuilderSchemaDefFactory factory = this.loadingSchema.getFactory();
        String uuid = this.loadingSchema.getRequestUuid();
        UxBabylonService babylon = context.getUxBabylonService();
        UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());
        UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
        List<UxTableRow> rows = new ArrayList<>();

        rows.add(UxTableRow.create(babylon.translate("name"), factory.getSchemaName()));

        UxStyleLevel styleLevel = UxStyleLevel.INFO;
        // This first status row is the fixed schema state, shown in INFO style. The request's own
        // state gets a second status row further down.
        String status = babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADING.name());
        rows.add(UxTableRow.create(babylon.translate("status"), status).withStyle(styleLevel));
        rows.add(UxTableRow.createAsPreValue(babylon.translate("schemaLoadRequest"), uuid));

        IcCubeRequestStatusManager manager = context.getRequestStatusManager();
        IcCubeRequestStatus requestStatus = manager.getRequestStatus(uuid);

        // A null status leaves the table with just the three rows above.
        if (requestStatus != null) {
            String progressInformation = requestStatus.getLocalizedProgressInformation(context.getOlapBabylonService());

            // The row style comes from UxRequestsQuery.getStyleLevel, so this row is styled the
            // same way as in the requests listing. A null progress text is shown as empty.
            rows.add(UxTableRow.create(babylon.translate("status"), requestStatus.getLocalizedState(context.getOlapBabylonService())).withStyle(UxRequestsQuery.getStyleLevel(requestStatus)));
            rows.add(UxTableRow.createAsPreValue(babylon.translate("progress"), (progressInformation == null) ? "" : progressInformation));

            rows.add(UxTableRow.create(babylon.translate("startTime"), requestStatus.getStartDateServerTimeForRequest()));

            // Details are added in the order returned, each as a preformatted name/value row.
            List<IcCubeRequestStatus.Detail> details = requestStatus.getAllDetails(10);

            for (IcCubeRequestStatus.Detail detail : details) {
                rows.add(UxTableRow.createAsPreValue(detail.getName(), detail.getValue()));
            }

            {
                // The braces scope errors and rawValue so the same names can be reused for the
                // request errors block below. Each localized message is followed by a newline, so
                // two errors a and b become "a\nb\n" in one ERROR-styled row.
                List<CdError> errors = manager.getBackupErrors(requestStatus.getRequestUUID());

                if (!errors.isEmpty()) {
                    String rawValue = "";

                    for (CdError error : errors) {
                        rawValue += error.asMessage(context.getOlapBabylonService()) + "\n";
                    }

                    rows.add(UxTableRow.createAsPreValue(babylon.translate("backupError"), rawValue).withStyle(UxStyleLevel.ERROR));
                }
            }

            // Table-processing details are placed after the backup errors and before the request
            // errors.
            List<IcCubeRequestStatus.Detail> tableProcessingDetails = requestStatus.getTableProcessingDetails();

            for (IcCubeRequestStatus.Detail detail : tableProcessingDetails) {
                rows.add(UxTableRow.createAsPreValue(detail.getName(), detail.getValue()));
            }

            {
                // Same joining as the backup errors, but read from getErrors and labelled error.
                List<CdError> errors = manager.getErrors(requestStatus.getRequestUUID());

                if (!errors.isEmpty()) {
                    String rawValue = "";

                    for (CdError error : errors) {
                        rawValue += error.asMessage(context.getOlapBabylonService()) + "\n";
                    }

                    rows.add(UxTableRow.createAsPreValue(babylon.translate("error"), rawValue).withStyle(UxStyleLevel.ERROR));
                }
            }
        }

        UxTable table = UxTable.create(options, header, rows);

        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    /**
     * Draws from loadedSchema when set, otherwise from the unloaded factory. executeQuery
     * guarantees that one of them is non-null here. Labels go through translate_ with
     * isForRestApi, so REST and UI callers can get different row labels.
     */
    private UxReply executeQueryForLoadedUnloaded(UxQueryContext context) {
        IOlapBuilderSchemaDefFactory schemaFactory = null;
        OlapEngineComponent engine = context.getOlapEngineComponent();
        OlapRuntimeContext rContext = context.asRuntimeContext();
        UxBabylonService babylon = context.getUxBabylonService();
        boolean isForRestApi = context.isForRestApi();

        if (this.loadedSchema != null) {
            schemaFactory = this.loadedSchema.getFactory();
        } else {
            schemaFactory = this.unloadedSchema;
        }

        UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());
        UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
        List<UxTableRow> rows = new ArrayList<>();
        String resolvedSchemaName;

        if (this.loadedSchema != null) {
            // A loaded schema reports the engine's name for it, while an unloaded one reports the
            // name declared in its factory.
            resolvedSchemaName = this.loadedSchema.getName();
        } else {
            resolvedSchemaName = schemaFactory.getSchemaName();
        }

        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "name"), resolvedSchemaName));

        File schemaFactoryFile = schemaFactory.getXmlFile();
        // A non-null result from getLatestErrors turns the status into the matching REFRESH_FAILED
        // value and its style into ERROR. For example, a loaded schema with errors shows
        // LOADED_REFRESH_FAILED in red style.
        String uiErrors = this.getLatestErrors(context, resolvedSchemaName, schemaFactoryFile);
        String status;

        if (this.loadedSchema != null) {
            status = (uiErrors != null) ? babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADED_REFRESH_FAILED.name()) : babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADED.name());
        } else {
            status = (uiErrors != null) ? babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.UNLOADED_REFRESH_FAILED.name()) : babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.UNLOADED.name());
        }

        UxStyleLevel styleLevel = (uiErrors != null) ? UxStyleLevel.ERROR : UxStyleLevel.INFO;

        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "status"), status).withStyle(styleLevel));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "description"), schemaFactory.getSchemaDescription()));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "group"), schemaFactory.getSchemaGroup()));
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaLoadOnStartup"), babylon.translateYesNo(schemaFactory.isLoadOnStartup())));

        // The request UUID, the data/refresh times and the load duration exist only for a schema
        // the engine holds.
        if (this.loadedSchema != null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaLoadRequest"), this.loadedSchema.getRequestUuid()));
        }

        if (this.loadedSchema != null) {
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaDataUpdateTime"), UxUtils.formatTimeServer(babylon, this.loadedSchema.getLastDataUpdatedTime())));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaRefreshTimeStart"), UxUtils.formatTimeServer(babylon, this.loadedSchema.getRefreshTimeStart())));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaRefreshTimeEnd"), UxUtils.formatTimeServer(babylon, this.loadedSchema.getRefreshTimeEnd())));
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaLoadTime"), formatMillis(babylon, this.loadedSchema.getLoadTime())));
        }

        // The next refresh time is listed for both loaded and unloaded schemas and is derived from
        // the factory file.
        rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaNextRefreshTime"), this.getNextRefreshTime(context, schemaFactoryFile)));

        boolean incrLoadActive;
        boolean incrLoadDeActivatedOnError;

        // Only a loaded schema carries the deactivated-on-error flag. An unloaded one reports it
        // as false, so its incremental status can only read OK.
        if (this.loadedSchema != null) {
            incrLoadActive = this.loadedSchema.isIncremental();
            incrLoadDeActivatedOnError = this.loadedSchema.isIncrLoadDeActivatedOnError();
        } else {
            incrLoadActive = schemaFactory.incrementalLoadActive();
            incrLoadDeActivatedOnError = false;
        }

        if (incrLoadActive) {
            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaIncrLoad"), babylon.translateYesNo(true)));

            String incrLoadStatus;

            // UI callers get translated text, while REST callers get fixed codes.
            if (!isForRestApi) {
                incrLoadStatus = incrLoadDeActivatedOnError ? babylon.translate("schemaIncrLoadDeactivatedOnError") : babylon.translate("schemaIncrLoadOk");
            } else {
                incrLoadStatus = incrLoadDeActivatedOnError ? "INCR_LOAD_DEACTIVATED_ON_ERROR" : "INCR_LOAD_OK";
            }

            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaIncrLoadStatus"), incrLoadStatus).withStyle(incrLoadDeActivatedOnError ? UxStyleLevel.ERROR : UxStyleLevel.INFO));
        }

        // Each backup row is added only when its value is non-null.
        if (this.loadedSchema != null) {
            if (this.loadedSchema.getRestoredBackupTimestampD() != null) {
                rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaRestoredBackup"), UxUtils.formatTimeServer(babylon, this.loadedSchema.getRestoredBackupTimestampD())));
            }

            if (this.loadedSchema.getBackupStatus() != null) {
                rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaBackupStatus"), this.loadedSchema.getBackupStatus()));
            }

            if (this.loadedSchema.getBackupError() != null) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaBackupError"), this.loadedSchema.getBackupError()).withStyle(UxStyleLevel.ERROR));
            }
        }

        if (this.loadedSchema != null) {
            // The offline row appears only when offlineCaption returns non-null for the engine's
            // snapshot of this file.
            String offline = offlineCaption(babylon, engine.getOfflineSnapshot(rContext, schemaFactoryFile), resolvedSchemaName, schemaFactoryFile.getAbsolutePath());

            if (offline != null) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaOffline"), offline));
            }
        }

        // The factory file is shown as a path relative to the schema factory location, and only
        // when the factory has a file.
        if (schemaFactoryFile != null) {
            UxSchemaFactoryFile factoryFile = UxSchemaFactoryFile.fromFile(context, false, schemaFactoryFile);

            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaFactoryFile"), factoryFile.relativePath()));
        }

        if (this.loadedSchema != null && this.loadedSchema.getMmapDirectoryForStats() != null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaMmapDirectory"), this.loadedSchema.getMmapDirectoryForStats()));
        }

        if (this.loadedSchema != null) {
            OlapSchemaStats stats = engine.getLoadedSchemaStatistics(rContext, this.loadedSchema.getName());
            // Missing statistics give the sentinel -1, which is shown as "-" rather than formatted
            // as a size. The statistics text is omitted from REST replies.
            long totalRamSize = (stats != null) ? stats.getTotalRamSize() : -1;
            String ramSizeText = (totalRamSize != -1) ? CdSizeUtils.format(totalRamSize) : "-";
            String overview = (stats != null) ? stats.print(true) : "-";

            rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "schemaRAM"), ramSizeText));

            if (!context.isForRestApi()) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaStats"), overview));
            }
        }

        // Errors are read a second time instead of reusing uiErrors, so the status row and this
        // closing error row come from separate reads.
        String uiErrorsAtEnd = this.getLatestErrors(context, resolvedSchemaName, schemaFactoryFile);

        if (uiErrorsAtEnd != null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaErrors"), uiErrorsAtEnd).withStyle(UxStyleLevel.ERROR));
        }

        UxTable table = UxTable.create(options, header, rows);

        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    /**
     * No factory object exists in the invalid state, so the file is rebuilt from its relative
     * name. Only that path and the error message are listed.
     */
    private UxReply executeQueryForInvalid(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        boolean isForRestApi = context.isForRestApi();

        UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());
        UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");

        // The path from executeQuery guarantees a non-blank name, so reaching this throw means the
        // method was called from elsewhere.
        if (this.factoryFileName == null) {
            throw new RuntimeException("internal error: missing invalid schema factory file name");
        }

        UxSchemaFactoryFile factoryFile = UxSchemaFactoryFile.fromRelativePath(context, false, this.factoryFileName);
        List<UxTableRow> rows = new ArrayList<>();

        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaFactoryFile"), factoryFile.relativePath()));

        // Without a recorded error the table holds only the factory file row.
        if (this.invalidSchema != null) {
            String uiError = this.invalidSchema.asMessage(context.getOlapBabylonService());

            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaErrors"), uiError).withStyle(UxStyleLevel.ERROR));
        }

        UxTable table = UxTable.create(options, header, rows);

        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Uses the same precedence as executeQuery (loading, then loaded or unloaded, then
        // invalid, then nothing), so the use case matches the table that was built.
        UxUseCase useCase;

        if (this.loadingSchema != null) {
            IOlapBuilderSchemaDefFactory factory = this.loadingSchema.getFactory();
            String uuid = this.loadingSchema.getRequestUuid();

            // The use case gets the request UUID and the loading factory's XML file, so it can
            // refer to the running load request.
            useCase = UxSchemaInfoQueryMeta.createUseCaseForLoading(queryContext, uuid, factory.getSchemaName(), UxSchemaFactoryFile.fromFile(queryContext, false, factory.getXmlFile()));
        } else if (this.loadedSchema != null || this.unloadedSchema != null) {
            IOlapBuilderSchemaDefFactory factory = (this.loadedSchema != null) ? this.loadedSchema.getFactory() : this.unloadedSchema;

            // loadedSchema is passed even when null, which lets the use case tell a loaded schema
            // from an unloaded one that shares this branch.
            useCase = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, this.loadedSchema, factory.getSchemaName(), UxSchemaFactoryFile.fromFile(queryContext, false, factory.getXmlFile()));
        } else if (this.invalidSchema != null && this.factoryFileName != null) {
            useCase = UxSchemaInfoQueryMeta.createUseCaseForInvalid(queryContext, UxSchemaFactoryFile.fromRelativePath(queryContext, false, this.factoryFileName));
        } else {
            // Reached after a SCHEMA_UNKNOWN reply, or when executeQuery has not set any state on
            // this instance.
            useCase = UxSchemaInfoQueryMeta.createUseCaseForNothing(queryContext);
        }

        reply.withUseCase(useCase);
    }
}
