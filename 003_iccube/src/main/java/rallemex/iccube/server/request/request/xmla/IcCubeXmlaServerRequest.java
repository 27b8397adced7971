/*
 * Turns one parsed XMLA query received over HTTP into a server request whose setup and task list
 * depend on the query kind. unsafeSetupTaskSchedulingInfo runs first. For MDX it compiles the
 * statement to learn the schema lock it needs. For a schema load it takes a load token, resolves
 * or parses the schema definition factory, waits out any concurrent load of the same schema and
 * picks full or incremental loading. setupTasks then queues one task, or a phase I / phase II
 * pair, and each task dispatches the same query and reports its response.
 * onFinallyForSchemaLifeCycleRequest releases the token and loading lock that setup stored in
 * fields.
 */
package rallemex.iccube.server.request.request.xmla;

import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.builder.OlapBuilderLoadEntityContext;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.OlapBuilderUnloadEntityContext;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.configuration.component.properties.OlapProperty;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingLock;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingToken;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;
import rallemex.xmla.model.message.XmlaQuery;
import rallemex.xmla.model.message.XmlaQueryKind;
import rallemex.xmla.model.message.execute.XmlaExecuteQuery;
import rallemex.xmla.model.message.execute.XmlaLoadSchemaFromXmlStatementCommandQuery;
import rallemex.xmla.model.message.execute.XmlaMdxStatementCommandQuery;
import rallemex.xmla.model.message.execute.XmlaRestoreSchemaStatementCommandQuery;
import rallemex.xmla.server.iccube.server.engine.XmlaQueryContext;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;
import rallemex.xmla.server.iccube.server.message.XmlaQueryHandlerDispatcher;
import rallemex.xmla.server.iccube.server.message.XmlaResponse;
import rallemex.xmla.server.iccube.server.message.common.XmlaManagementApiQueryHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Server request for XMLA queries. It binds the generic request to its own reply and context
 * types, so the tasks and the lifecycle hooks work on IcCubeXmlaServerRequestReply and
 * IcCubeXmlaServerRequestContext.
 */
public class IcCubeXmlaServerRequest extends IcCubeServerRequest<IcCubeXmlaServerRequest, IcCubeXmlaServerRequestReply, IcCubeXmlaServerRequestContext> {

    private final HttpServletRequest httpRequest;
    private final HttpServletResponse httpResponse;
    private final XmlaQuery xmlaQuery;
    /**
     * Chosen during load-schema setup, and only when the load is not a duplicate. setupTasks reads
     * it to pick FullLoadReadTask over IncrLoadReadTask. It stays false if setup never assigns it.
     */
    private boolean isFullLoadSchema;
    @Nullable
    private File schemaFactoryFile;
    @Nullable
    private OlapSchemaLoadingLock schemaLoadingLock;
    @Nullable
    private OlapSchemaLoadingToken schemaLoadingToken;
    /**
     * Lock mode used only by SingleTask. MDX setup sets it from the compiled instruction. Other
     * non-load queries that are not in prepare mode get WRITE or READ from isSchemaWrite. The
     * two-phase tasks ignore it and fix their own modes.
     */
    private IcCubeSchemaAccessLockMode schemaAccessLockMode;

    /**
     * Only keeps the references. All schema, kind and flag answers below are read from xmlaQuery
     * when asked, not copied here.
     */
    public IcCubeXmlaServerRequest(final OlapRequestId requestId, HttpServletRequest httpRequest, HttpServletResponse httpResponse, XmlaQuery xmlaQuery) {
        super(requestId);
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
        this.xmlaQuery = xmlaQuery;
    }

    /**
     * Text shown when the request is cancelled, taken from the query; may be null.
     */
    @Nullable
    public String getMdxForCancelReport() {
        return xmlaQuery.getMdxForCancelReport();
    }

    /**
     * Schema name from the query. The same value keys every task lock, the load token and the
     * duplicate-load check.
     */
    @Nullable
    public String getSchema() {
        return xmlaQuery.getSchema();
    }

    /**
     * This getter and the next three let the base request class treat partition loads,
     * measure-group loads and schema lifecycle queries as such, reading straight from the query
     * flags.
     */
    @Override
    protected boolean isLoadPartitions() {
        return xmlaQuery.isLoadPartitions();
    }

    @Override
    protected boolean isLoadMeasureGroups() {
        return xmlaQuery.isLoadMeasureGroup();
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return xmlaQuery.isSchemaLifeCycle();
    }

    @Override
    protected String getSchemaLifeCycleName() {
        return xmlaQuery.getSchemaLifeCycleName();
    }

    @Override
    @Nullable
    protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeXmlaServerRequestContext requestContext) {
        IcCubeXmlaServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatus();
    }

    @Override
    @Nullable
    protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeXmlaServerRequestContext requestContext) {
        IcCubeXmlaServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatusPhase();
    }

    public boolean isUiMonitored() {
        return xmlaQuery.isMonitored();
    }

    public IcCubeRequestCategory getCategory() {
        return IcCubeRequestCategory.XMLA;
    }

    /**
     * Only the LOAD and MDX query kinds map to their own request kinds. Every other XMLA kind, for
     * example a discover, is reported as OTHER.
     */
    public IcCubeRequestKind getKind() {
        final XmlaQueryKind kind = xmlaQuery.getKind();
        switch (kind) {
            case LOAD:
                return IcCubeRequestKind.LOAD;
            case MDX:
                return IcCubeRequestKind.MDX;
            default:
                return IcCubeRequestKind.OTHER;
        }
    }

    /**
     * Runtime class name of the query, e.g. "XmlaMdxStatementCommandQuery", used as a technical
     * type label beside the user-friendly one.
     */
    public String getInternalTypeName() {
        return xmlaQuery.getClass().getSimpleName();
    }

    @Override
    public String getTrackingInfo() {
        return xmlaQuery.getTrackingInfo();
    }

    public String getUserFriendlyTypeName() {
        return xmlaQuery.getUserFriendlyTypeName();
    }

    @Override
    public Logger getLogger() {
        return OlapLoggers.XMLA_REQUEST;
    }

    @Override
    public String getLoggerInfo() {
        // Fixed text, so log lines carry no query details.
        return "XMLA request [...]";
    }

    @Nullable
    public String getXmlaSessionId() {
        return xmlaQuery.getSessionId();
    }

    public XmlaQuery getXmlaQuery() {
        return xmlaQuery;
    }

    /**
     * Prepare mode counts only for XmlaExecuteQuery instances. For any other query class this is
     * false whatever the query's own flag says.
     */
    public boolean isExecutionModePrepare() {
        return xmlaQuery instanceof XmlaExecuteQuery && xmlaQuery.isExecutionModePrepare();
    }

    /**
     * Returns true when tasks should be queued. Returns false when the request has already been
     * answered: the load was cancelled while waiting for a token, or while waiting on a duplicate
     * load. Checks run in order: MDX statement, then schema load, then every other query. Side
     * effects on the fields must happen here because setupTasks and the task constructors read
     * them afterwards.
     */
    @Override
    protected boolean unsafeSetupTaskSchedulingInfo(final IcCubeXmlaServerRequestContext requestContext) throws Exception {
        if (OlapLoggers.XMLA_REQUEST.isDebugEnabled()) {
            OlapLoggers.XMLA_REQUEST.debug("[XMLA] request [" + xmlaQuery.getClass().getSimpleName() + "] [session-id:" + xmlaQuery.getSessionId() + "]");
        }
        // MDX is handled before any prepare-mode check, so an MDX statement is compiled even in
        // prepare mode.
        if (xmlaQuery.isMdxStatement()) {
            XmlaMdxStatementCommandQuery executeMdxQuery = (XmlaMdxStatementCommandQuery) xmlaQuery;
            return unsafeSetupTaskSchedulingInfoForMdx(requestContext, executeMdxQuery);
        }
        if (xmlaQuery.isLoadSchema()) {
            // A prepare-mode load skips the token, the factory and the duplicate check entirely;
            // setupTasks then queues only a PrepareTask with lock mode NONE.
            if (isExecutionModePrepare()) {
                return true;
            }
            OlapEngineRequestContext engineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            try {
                if (OlapLoggers.XMLA_REQUEST.isInfoEnabled()) {
                    OlapLoggers.XMLA_REQUEST.info("[XMLA] acquiring load-token for schema [" + xmlaQuery.getSchema() + "]");
                }
                OlapRequestId requestId = engineRequestContext.getRequestId();
                OlapChattyRequest chattyRequest = null;
                OlapRequestVerbosity verbosity = null;
                // Request info carries only the request id; chatty request and verbosity are
                // deliberately null, as in the matching release.
                OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
                // May block until the engine grants the token. An InterruptedException during that
                // wait becomes a cancelled reply instead of an error.
                schemaLoadingToken = olapEngine.getSchemaLoadToken(engineRequestContext, requestInfo, xmlaQuery.getSchema());
                if (OlapLoggers.XMLA_REQUEST.isInfoEnabled()) {
                    OlapLoggers.XMLA_REQUEST.info("[XMLA] acquired load-token for schema [" + xmlaQuery.getSchema() + "]");
                }
            } catch (InterruptedException ex) {
                String schema = xmlaQuery.getSchema();
                // The cast assumes every load-schema query is an XmlaExecuteQuery, which
                // createSchemaLifeCycleXmlaResponse needs.
                XmlaExecuteQuery xmlaExecuteQuery = (XmlaExecuteQuery) xmlaQuery;
                OlapLoggers.XMLA_REQUEST.warn("[XMLA] load schema [" + schema + "] cancelled while waiting for a token");
                OlapSchemaLifeCycleStatus xmlaStatus = new OlapSchemaLifeCycleStatus(schema, OlapSchemaLoadStatus.WAITING_LOADING_CANCELLED);
                XmlaResponse response = XmlaManagementApiQueryHandler.createSchemaLifeCycleXmlaResponse(requestContext.getXmlaQueryContext(), xmlaExecuteQuery, xmlaStatus, null);
                IcCubeXmlaServerRequestReply reply = requestContext.getRequestReply();
                reply.reportResponse(response);
                // Returning false stops scheduling. The reply already holds
                // WAITING_LOADING_CANCELLED, and schemaLoadingToken is still null, so nothing is
                // released later.
                return false;
            }
            // Without an inline definition, the factory comes from a file. With one, the XML text
            // is parsed here and a file path is only derived for it.
            String schemaDefinition = xmlaQuery.getSchemaDefinition();
            IOlapBuilderSchemaDefFactory factory;
            if (schemaDefinition == null) {
                String querySchemaFactoryFileName = xmlaQuery.getSchemaFactoryFileName();
                // No file named in the query. A restore query gets the factory file for its schema
                // and timestamp. Otherwise the default load factory file is looked up only if no
                // file is set yet.
                if (querySchemaFactoryFileName == null) {
                    if (xmlaQuery instanceof XmlaRestoreSchemaStatementCommandQuery) {
                        XmlaRestoreSchemaStatementCommandQuery restoreQuery = (XmlaRestoreSchemaStatementCommandQuery) xmlaQuery;
                        schemaFactoryFile = engineRequestContext.getOrCreateSchemaFactoryForRestore(restoreQuery.getSchema(), restoreQuery.getTimestamp());
                    } else if (schemaFactoryFile == null) {
                        schemaFactoryFile = engineRequestContext.getOrCreateSchemaFactoryForLoad(xmlaQuery.getSchema());
                    }
                } else {
                    OlapRuntimeContext runtimeContext = requestContext.asRuntimeContext();
                    OlapDirectoriesResolved directories = runtimeContext.getDirectoriesResolved();
                    File cubesDirectory = directories.getCubesDirectory();
                    // The query's file name is resolved against the cubes directory. The canonical
                    // check rejects names such as "../elsewhere/x" that would end up outside it.
                    File queryFactoryFile = new File(cubesDirectory, querySchemaFactoryFileName);
                    if (!isInsideDirectory(cubesDirectory, queryFactoryFile)) {
                        OlapLoggers.BUILDER.error("invalid schema definition file name [" + querySchemaFactoryFileName + "] for schema [" + xmlaQuery.getSchema() + "]");
                        throw new OlapBuilderErrorException(OlapBuilderErrorCode.IO_ERROR, "invalid schema definition file name [" + querySchemaFactoryFileName + "]");
                    }
                    schemaFactoryFile = queryFactoryFile;
                }
                // Reached when neither lookup nor the query produced a file; the load cannot
                // proceed without one.
                if (schemaFactoryFile == null) {
                    throw new RuntimeException("unknown schema (missing schema XML definition file)");
                }
                // The file is registered with the status manager under the client UUID and stored
                // on the XMLA query context. Tasks pass that same context to the dispatcher.
                IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
                statusManager.onRequestAttachedToSchemaDefFactory(getClientUUID(), schemaFactoryFile);
                XmlaQueryContext xmlaQueryContext = requestContext.getXmlaQueryContext();
                xmlaQueryContext.setSchemaFactoryFile(schemaFactoryFile);
                // File-based path: the engine context builds or reuses the factory for that file.
                factory = engineRequestContext.getOrCreateSchemaFactoryForLoad(schemaFactoryFile);
            } else {
                String schemaName = xmlaQuery.getSchema();
                OlapRuntimeContext runtimeContext = requestContext.asRuntimeContext();
                OlapDirectoriesResolved directories = runtimeContext.getDirectoriesResolved();
                File cubes = directories.getCubesDirectory();
                // writeTo exists only on XmlaLoadSchemaFromXmlStatementCommandQuery; for other
                // queries it stays null and the definition is not saved.
                String writeTo = null;
                if (xmlaQuery instanceof XmlaLoadSchemaFromXmlStatementCommandQuery) {
                    writeTo = ((XmlaLoadSchemaFromXmlStatementCommandQuery) xmlaQuery).getWriteTo();
                }
                if (CdStringUtils.isNotNullAndNotBlank(writeTo)) {
                    // A non-blank writeTo names a real file in the cubes directory. For example,
                    // "sales" becomes cubes/sales.icc-schema, and it must pass the same
                    // inside-directory check.
                    File writeToFile = new File(cubes, writeTo + ".icc-schema");
                    if (!isInsideDirectory(cubes, writeToFile)) {
                        OlapLoggers.BUILDER.error("invalid schema definition file name [" + writeTo + "] for schema [" + schemaName + "]");
                        throw new OlapBuilderErrorException(OlapBuilderErrorCode.IO_ERROR, "invalid schema definition file name [" + writeTo + "]");
                    }
                    schemaFactoryFile = writeToFile;
                } else {
                    // Without writeTo the path is only a label, e.g. "Sales (from XML definition)"
                    // under cubes, and nothing is written to it.
                    schemaFactoryFile = new File(cubes, schemaName + " (from XML definition)");
                }
                IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
                statusManager.onRequestAttachedToSchemaDefFactory(getClientUUID(), schemaFactoryFile);
                XmlaQueryContext xmlaQueryContext = requestContext.getXmlaQueryContext();
                xmlaQueryContext.setSchemaFactoryFile(schemaFactoryFile);
                // Parsing and the schema-name check come before saving. A bad definition therefore
                // throws before anything is written under writeTo.
                factory = unsafeSetupSchemaFactoryFromDefinition(requestContext, schemaFactoryFile, schemaName, schemaDefinition);
                if (CdStringUtils.isNotNullAndNotBlank(writeTo)) {
                    unsafeSaveSchemaFactoryFromDefinition(requestContext, schemaFactoryFile, schemaName, schemaDefinition);
                }
                // The parsed factory is stored on the engine context directly. A file-based
                // factory is instead obtained through getOrCreateSchemaFactoryForLoad.
                engineRequestContext.setSchemaFactoryForLoad(factory);
            }
            // The duplicate check also fills schemaLoadingLock. The full/incremental decision is
            // only worth making when the load will actually run.
            final boolean isDuplicatedLoadSchema = isDuplicatedLoadSchema(requestContext, factory);
            if (!isDuplicatedLoadSchema) {
                isFullLoadSchema = isFullLoadSchema(requestContext, factory);
            }
            return !isDuplicatedLoadSchema;
        }
        // All remaining query kinds in prepare mode need no lock mode, since PrepareTask locks
        // with NONE.
        if (isExecutionModePrepare()) {
            return true;
        }
        // Used only by SingleTask; the two-phase tasks for partitions, measure groups and unloads
        // set their own modes.
        schemaAccessLockMode = xmlaQuery.isSchemaWrite() ? IcCubeSchemaAccessLockMode.WRITE : IcCubeSchemaAccessLockMode.READ;
        return true;
    }

    /**
     * Canonical paths resolve "." and ".." segments before comparing. Adding the separator stops
     * sibling matches: base /data/cubes gives prefix /data/cubes/, so /data/cubes2/x fails. The
     * directory itself also fails, since its path lacks the trailing separator. Canonicalization
     * may throw IOException.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Writes the raw definition text as UTF-8, replacing any existing file at that path. An
     * IOException is logged with the absolute path and rethrown as an IO_ERROR builder exception.
     */
    private void unsafeSaveSchemaFactoryFromDefinition(IcCubeXmlaServerRequestContext requestContext, File fakeFactoryFile, String schemaName, String schemaDefinition) {
        try {
            FileOutputStream fileStream = new FileOutputStream(fakeFactoryFile);
            Writer writer = new BufferedWriter(new OutputStreamWriter(fileStream, "UTF-8"));
            writer.write(schemaDefinition);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            OlapLoggers.BUILDER.error("could not save schema definition [" + schemaName + "] into [" + fakeFactoryFile.getAbsolutePath() + "]", ex);
            throw new OlapBuilderErrorException(ex, OlapBuilderErrorCode.IO_ERROR, ex.getMessage(), "none");
        }
    }

    /**
     * Parses the inline XML with the builder's persistent classes. It then requires the factory's
     * own schema name to equal the requested one: asking for "Sales" with a definition that
     * declares "Sales2" fails with SCHEMA_NAME_INVALID. The factory is then tied to the derived
     * file and keeps the original text. JAXB parse errors are logged and rethrown as IO_ERROR.
     */
    private IOlapBuilderSchemaDefFactory unsafeSetupSchemaFactoryFromDefinition(IcCubeXmlaServerRequestContext requestContext, File fakeFactoryFile, String schemaName, String schemaDefinition) {
        try {
            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            OlapBuilderMetaInformationRepository builderMetaInformationRepository = olapEngine.getBuilderMetaInformationRepository();
            Class[] classes = builderMetaInformationRepository.getPersistentClasses();
            Reader input = new StringReader(schemaDefinition);
            IOlapBuilderSchemaDefFactory factory = CdXmlUtils.unmarshall(fakeFactoryFile, input, classes);
            if (!factory.getSchemaName().equals(schemaName)) {
                OlapLoggers.BUILDER.error("invalid schema name [" + schemaName + "] [factory-schema-name:" + factory.getSchemaName() + "]");
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.SCHEMA_NAME_INVALID, schemaName + " [" + "factory-schema-name:" + factory.getSchemaName() + "]");
            }
            factory.setXmlFile(fakeFactoryFile);
            factory.setXmlDefinition(schemaDefinition);
            return factory;
        } catch (JAXBException ex) {
            String error = "invalid schema factory definition [" + schemaName + "]";
            OlapLoggers.BUILDER.error(error, ex);
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.IO_ERROR, error);
        }
    }

    /**
     * Compiles the statement before scheduling so the task lock can match what the statement does.
     * The compilation info is kept on the request context, and the lock mode is stored for
     * SingleTask. Always returns true.
     */
    private boolean unsafeSetupTaskSchedulingInfoForMdx(final IcCubeXmlaServerRequestContext requestContext, final XmlaMdxStatementCommandQuery executeMdxQuery) {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        // XMLA properties from the query are converted to engine properties so compilation sees
        // the client's settings.
        List<OlapProperty> olapProperties = XmlaServerProxy.createIcCubeProperties(executeMdxQuery.getProperties());
        OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(olapEngineRequestContext, null, olapProperties);
        String schema = executeMdxQuery.getSchema();
        ICompilationInfo compilationInfo;
        String mdx = executeMdxQuery.getStatement();
        // The key passed to compilation is a fresh random UUID for each request, not a hash of the
        // text.
        String mdxHash = UUID.randomUUID().toString();
        // The prefix test ignores case but not leading whitespace. "//Script ..." compiles as a
        // script under the "xmla" name, while " //script" compiles as a plain statement.
        if (mdx.toLowerCase().startsWith("//script")) {
            compilationInfo = mdxHelper.compileMdxScript(schema, "xmla", mdx, mdxHash);
        } else {
            compilationInfo = mdxHelper.compileMdxStatement(schema, mdx, mdxHash);
        }
        requestContext.setMdxCompilationInfo(compilationInfo);
        // No instruction from compilation means there is nothing to guard, so the task runs
        // without a schema lock.
        IExecuteStatementInstr statementInstr = compilationInfo.getInstr();
        if (statementInstr != null) {
            schemaAccessLockMode = statementInstr.getSchemaAccessLockMode();
        } else {
            schemaAccessLockMode = IcCubeSchemaAccessLockMode.NONE;
        }
        return true;
    }

    /**
     * Returns true only when this request gave up waiting because it was cancelled; the cancelled
     * response has then already been reported. Returns false once the engine grants the start.
     * Each refused attempt reports a progress event and sleeps 100 ms before retrying.
     */
    public boolean isDuplicatedLoadSchema(final IcCubeXmlaServerRequestContext requestContext, final IOlapBuilderSchemaDefFactory factory) {
        XmlaExecuteQuery xmlaExecuteQuery = (XmlaExecuteQuery) xmlaQuery;
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
        String schema = xmlaQuery.getSchema();
        String snapshot = xmlaQuery.getOfflineSnapshot();
        // Describes the pending load to the engine: client, schema group, schema name, definition
        // file and factory, incremental flag and offline snapshot.
        OlapSchemaInformation schemaInformation = new OlapSchemaInformation(getClientUUID(), factory.getSchemaGroup(), schema, schemaFactoryFile, factory,
                factory.incrementalLoadActive(), snapshot);
        if (OlapLoggers.XMLA_REQUEST.isInfoEnabled()) {
            OlapLoggers.XMLA_REQUEST.info("XMLA request : checking duplicated-loading for schema [" + schema + "]");
        }
        try {
            do {
                // The field is overwritten on each attempt, so it keeps the last answer. That
                // answer is what onFinallyForSchemaLifeCycleRequest later passes on.
                this.schemaLoadingLock = olapEngine.onSchemaLoadingStarted(olapEngineRequestContext, schemaInformation);
                if (schemaLoadingLock.getStatus() == 0) {
                    break;
                }
                // another loading of the same schema is running: wait and retry
                requestContext.getOlapEngineRequestContext().onProgressEvent("waitingOnDuplicatedLoading");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Cancellation is checked only after the sleep, so a refused request always waits
                // at least one 100 ms round before it can stop.
                if (requestContext.isCancelling()) {
                    break;
                }
            } while (true);
            // A non-zero status here can only come from the cancellation break, since the other
            // exit needs status 0.
            if (schemaLoadingLock.getStatus() != 0) {
                OlapLoggers.XMLA_REQUEST.warn("XMLA request : schema [" + schema + "] cancelled while waiting because of duplicated loading");
                OlapSchemaLifeCycleStatus xmlaStatus = new OlapSchemaLifeCycleStatus(schema, OlapSchemaLoadStatus.DUPLICATED_LOADING_CANCELLED);
                XmlaResponse response = XmlaManagementApiQueryHandler.createSchemaLifeCycleXmlaResponse(requestContext.getXmlaQueryContext(), xmlaExecuteQuery, xmlaStatus, null);
                IcCubeXmlaServerRequestReply reply = requestContext.getRequestReply();
                reply.reportResponse(response);
                return true;
            }
            return false;
        } finally {
            if (OlapLoggers.XMLA_REQUEST.isInfoEnabled()) {
                OlapLoggers.XMLA_REQUEST.info("XMLA request : duplicated-loading check for schema [" + schema + "] done");
            }
        }
    }

    /**
     * Decision order: an explicit full load or a load with offline data is full. Partition or
     * measure-group loads are never full. Otherwise the load is full when the schema is not
     * present for the elevated builder permissions, or when the factory has incremental loading
     * off. For example, a loaded schema with incremental loading active gives an incremental load.
     */
    private boolean isFullLoadSchema(final IcCubeXmlaServerRequestContext requestContext, final IOlapBuilderSchemaDefFactory schemaFactory) {
        if (xmlaQuery.isFullLoadSchema()) {
            return true;
        }
        if (xmlaQuery.isLoadSchemaWithOffline()) {
            return true;
        }
        if (xmlaQuery.isLoadPartitions() || xmlaQuery.isLoadMeasureGroup()) {
            return false;
        }
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
        String schema = xmlaQuery.getSchema();
        // Presence is checked with the permissions of the elevated builder context rather than the
        // caller's own.
        OlapEngineRequestContext elevated = olapEngineRequestContext.elevateForBuilder();
        OlapRoleApplicationPermissions applicationPermissions = elevated.getApplicationPermissions();
        IOlapSchemasPermission schemasPermissions = elevated.getSchemasPermissions();
        OlapRuntimeContext rContext = requestContext.asRuntimeContext();
        boolean hasSchema = olapEngine.hasAuthorizedSchema(rContext, applicationPermissions, schemasPermissions, schema);
        boolean fullLoad = ! hasSchema || !schemaFactory.incrementalLoadActive();
        return fullLoad;
    }

    /**
     * Checks run in this order: MDX, unload partitions, load partitions, load measure groups, load
     * schema, unload schema, apply permissions, then everything else. MDX always gets a
     * SingleTask, even in prepare mode. Any other prepare-mode query gets one PrepareTask.
     * Two-task kinds add the read phase before the write phase, and that list order is the order
     * they are given to the caller.
     */
    @Override
    protected void setupTasks(final List<IcCubeServerTask> tasks, final IcCubeXmlaServerRequestContext requestContext) {
        if (xmlaQuery.isMdxStatement()) {
            tasks.add(new SingleTask(requestContext, this));
        } else if (xmlaQuery.isUnloadPartitions()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                tasks.add(new UnloadPartitionsReadTask(requestContext, this));
                tasks.add(new UnloadPartitionsWriteTask(requestContext, this));
            }
        } else if (xmlaQuery.isLoadPartitions()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                tasks.add(new LoadPartitionsReadTask(requestContext, this));
                tasks.add(new LoadPartitionsWriteTask(requestContext, this));
            }
        } else if (xmlaQuery.isLoadMeasureGroup()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                tasks.add(new LoadMeasureGroupsReadTask(requestContext, this));
                tasks.add(new LoadMeasureGroupsWriteTask(requestContext, this));
            }
        } else if (xmlaQuery.isLoadSchema()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                // A full read takes lock mode NONE, while an incremental read takes READ on the
                // schema; both are followed by the same WRITE phase.
                if (isFullLoadSchema) {
                    tasks.add(new FullLoadReadTask(requestContext, this));
                } else {
                    tasks.add(new IncrLoadReadTask(requestContext, this));
                }
                tasks.add(new LoadWriteTask(requestContext, this));
            }
        } else if (xmlaQuery.isUnloadSchema()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                tasks.add(new UnloadReadTask(requestContext, this));
                tasks.add(new UnloadWriteTask(requestContext, this));
            }
        } else if (xmlaQuery.isApplyPermissions()) {
            if (isExecutionModePrepare()) {
                tasks.add(new PrepareTask(requestContext, this));
            } else {
                tasks.add(new ApplyPermissionsTask(requestContext, this));
            }
        } else if (isExecutionModePrepare()) {
            tasks.add(new PrepareTask(requestContext, this));
        } else {
            tasks.add(new SingleTask(requestContext, this));
        }
    }

    @Override
    public void onFinallyForSchemaLifeCycleRequest(final IcCubeXmlaServerRequestContext requestContext) {
        // Base cleanup runs first. Token and loading lock are then released only for load-schema
        // queries, and each only if setup actually obtained it.
        super.onFinallyForSchemaLifeCycleRequest(requestContext);
        boolean isLoadSchema = xmlaQuery.isLoadSchema();
        if (isLoadSchema && schemaLoadingToken != null) {
            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapRequestId requestId = olapEngineRequestContext.getRequestId();
            OlapChattyRequest chattyRequest = null;
            OlapRequestVerbosity verbosity = null;
            // Release uses the same id-only request info as acquisition.
            OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
            olapEngine.releaseSchemaLoadToken(olapEngineRequestContext, requestInfo, schemaLoadingToken);
        }
        if (isLoadSchema && schemaLoadingLock != null) {
            // Runs even when the stored lock has a non-zero status, e.g. after a cancelled
            // duplicate wait.
            onFinallyForSchemaLoaded(requestContext, schemaLoadingLock);
        }
    }

    /**
     * Common task: the uid is a display label and the lock may be null. Every subclass runs the
     * same dispatch of the request's query against the shared XMLA query context. Subclasses that
     * override unsafeExecute only set phase state on the context before calling this.
     */
    static abstract class Task extends IcCubeServerTask<IcCubeXmlaServerRequest, IcCubeXmlaServerRequestContext> {

        protected Task(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request, final String uid, @Nullable final IcCubeSchemaAccessLock lock) {
            super(requestContext, request, uid, lock);
        }

        @Override
        public void unsafeExecute() throws Exception {
            // The query itself is dispatched again in each phase; the handler tells phases apart
            // only through the state the subclasses set beforehand.
            XmlaResponse response = XmlaQueryHandlerDispatcher.handle(requestContext.getXmlaQueryContext(), request.xmlaQuery);
            IcCubeXmlaServerRequestReply reply = requestContext.getRequestReply();
            // The response is reported together with the task that produced it.
            reply.reportResponse(this, response);
        }
    }

    static class SingleTask extends Task {
        protected SingleTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // The lock mode comes from the field set during setup, so this task must be built
            // after unsafeSetupTaskSchedulingInfo has run.
            super(requestContext, request, "XMLA", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), request.schemaAccessLockMode));
        }
    }

    static class ApplyPermissionsTask extends Task {
        protected ApplyPermissionsTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Uses the three-argument lock factory with no schema name and WRITE mode, unlike the
            // schema-keyed locks of the other tasks.
            super(requestContext, request, "XMLA-PERMS", IcCubeSchemaAccessLock.create(true, null, IcCubeSchemaAccessLockMode.WRITE));
        }
    }

    static class PrepareTask extends Task {
        protected PrepareTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Prepare runs take mode NONE on the query's schema.
            super(requestContext, request, "XMLA-PREPARE", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.NONE));
        }

        @Override
        public void unsafeExecute() throws Exception {
            super.unsafeExecute();
        }
    }

    static class FullLoadReadTask extends Task {
        protected FullLoadReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-SCHEMA-PHASE-I (full)", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.NONE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            // Load and unload schema phases are numbered 0 and 1 on the engine context, while
            // entity contexts below use 1 and 2.
            olapEngineRequestContext.setLoadSchemaTask(0);
            super.unsafeExecute();
        }
    }

    static class IncrLoadReadTask extends Task {
        protected IncrLoadReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-SCHEMA-PHASE-I (incr.)", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.READ));
        }
        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(0);
            super.unsafeExecute();
        }
    }

    static class LoadWriteTask extends Task {
        protected LoadWriteTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Phase II takes WRITE on the schema and marks the engine context with task 1 before
            // dispatching.
            super(requestContext, request, "XMLA-SCHEMA-PHASE-II", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(1);
            super.unsafeExecute();
        }
    }

    static class UnloadReadTask extends Task {
        protected UnloadReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-UNLOAD-SCHEMA-PHASE-I", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.NONE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }
        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(0);
            super.unsafeExecute();
        }
    }

    static class UnloadWriteTask extends Task {
        protected UnloadWriteTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Unload phase II takes WRITE and marks task 1.
            super(requestContext, request, "XMLA-UNLOAD-SCHEMA-PHASE-II", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(1);
            super.unsafeExecute();
        }
    }

    static class UnloadPartitionsReadTask extends Task {
        protected UnloadPartitionsReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-UNLOAD-PARTITIONS-PHASE-I", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.READ));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderUnloadEntityContext eContext = olapEngineRequestContext.getOrCreateUnloadEntityContext(OlapBuilderContextMode.UNLOAD_PARTITIONS);
            eContext.setCurrentTask(1);
            super.unsafeExecute();
        }
    }

    static class UnloadPartitionsWriteTask extends Task {
        protected UnloadPartitionsWriteTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Partition unload phase II takes WRITE and marks task 2 on the same UNLOAD_PARTITIONS
            // entity context.
            super(requestContext, request, "XMLA-UNLOAD-PARTITIONS-PHASE-II", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderUnloadEntityContext eContext = olapEngineRequestContext.getOrCreateUnloadEntityContext(OlapBuilderContextMode.UNLOAD_PARTITIONS);
            eContext.setCurrentTask(2);
            super.unsafeExecute();
        }
    }

    static class LoadPartitionsReadTask extends Task {
        protected LoadPartitionsReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-PARTITIONS-PHASE-I", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.READ));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderLoadEntityContext eContext = olapEngineRequestContext.getOrCreateLoadEntityContext(OlapBuilderContextMode.LOAD_PARTITIONS);
            eContext.setCurrentTask(1);
            super.unsafeExecute();
        }
    }

    static class LoadPartitionsWriteTask extends Task {
        protected LoadPartitionsWriteTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Partition load phase II takes WRITE and marks task 2 on the same LOAD_PARTITIONS
            // context.
            super(requestContext, request, "XMLA-PARTITIONS-PHASE-II", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderLoadEntityContext eContext = olapEngineRequestContext.getOrCreateLoadEntityContext(OlapBuilderContextMode.LOAD_PARTITIONS);
            eContext.setCurrentTask(2);
            super.unsafeExecute();
        }
    }

    static class LoadMeasureGroupsReadTask extends Task {
        protected LoadMeasureGroupsReadTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            super(requestContext, request, "XMLA-MEASURE-GROUPS-PHASE-I", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.READ));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderLoadEntityContext eContext = olapEngineRequestContext.getOrCreateLoadEntityContext(OlapBuilderContextMode.LOAD_MEASURE_GROUPS);
            eContext.setCurrentTask(1);
            super.unsafeExecute();
        }
    }

    static class LoadMeasureGroupsWriteTask extends Task {
        protected LoadMeasureGroupsWriteTask(final IcCubeXmlaServerRequestContext requestContext, final IcCubeXmlaServerRequest request) {
            // Measure-group load phase II takes WRITE and marks task 2 on the same
            // LOAD_MEASURE_GROUPS context before dispatching.
            super(requestContext, request, "XMLA-MEASURE-GROUPS-PHASE-II", IcCubeSchemaAccessLock.create(request.xmlaQuery.getSchema(), IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapBuilderLoadEntityContext eContext = olapEngineRequestContext.getOrCreateLoadEntityContext(OlapBuilderContextMode.LOAD_MEASURE_GROUPS);
            eContext.setCurrentTask(2);
            super.unsafeExecute();
        }
    }
}
