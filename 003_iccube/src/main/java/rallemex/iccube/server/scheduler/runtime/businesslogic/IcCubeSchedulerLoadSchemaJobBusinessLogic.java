/*
 * Runs one scheduled schema load for a tenant. The constructor resolves the schema factory file
 * and copies the job's load options into final fields. `run` turns those options into one of four
 * load requests, submits it to the engine and waits for the reply. `setupRunInfo` then maps that
 * reply to a load status for the run record. `isLoadingSchema` lets the scheduler ask whether this
 * job targets a given factory: either the same file, or a file under the backups directory that
 * declares the same schema name.
 */
package rallemex.iccube.server.scheduler.runtime.businesslogic;

import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.gwt.base.shared.comm.GwtExceptionReply;
import rallemex.iccube.gwt.base.shared.comm.GwtReply;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtAbstractLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtFullReloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadOfflineSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtOfflineSnapshot;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoError;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoParser;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJobBusinessLogic;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJobRunInfo;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerLoadSchemaJobRunInfo;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerLoadSchemaJobBusinessLogic implements IcCubeSchedulerJobBusinessLogic<IcCubeSchedulerLoadSchemaJobDefinition> {

    private final OlapTenant tenant;
    private final IcCubeSchedulerLoadSchemaJobDefinition jobDefinition;

    /**
     * Always a usable path: a relative file name from the job definition is resolved against the
     * tenant's cubes directory, while an absolute one is kept as given.
     */
    private final File schemaFactoryFile;
    private final boolean fullLoad;
    private final boolean keepMdxResultCache;

    /**
     * When non-null, `run` reads this offline snapshot and ignores `fullLoad`,
     * `keepMdxResultCache` and `generateOfflineSnapshot`.
     */
    @Nullable
    private final String offlineSnapshot;
    /**
     * Only consulted when `offlineSnapshot` is null, and then it wins over `fullLoad`.
     */
    private final boolean generateOfflineSnapshot;

    public IcCubeSchedulerLoadSchemaJobBusinessLogic(IcCubeEngine engine,
                                                     @Nullable OlapTenant tenant,
                                                     IcCubeSchedulerLoadSchemaJobDefinition jobDefinition) {
        this.tenant = tenant;
        this.jobDefinition = jobDefinition;

        String filename = jobDefinition.getSchemaFactoryFileName();
        File file = new File(filename);
        // For example, a name of `sales.xml` becomes `sales.xml` inside the cubes directory
        // returned by a runtime context built for this tenant.
        if (!file.isAbsolute()) {
            OlapRuntimeContext rContext = OlapRuntimeContext.create(engine.getOlapEngineApplicationContext(), tenant);
            file = new File(rContext.getDirectoriesResolved().getCubesDirectory(), file.getPath());
        }
        this.schemaFactoryFile = file;
        this.fullLoad = jobDefinition.isFullLoad();
        this.keepMdxResultCache = jobDefinition.isKeepMdxResultCache();
        this.offlineSnapshot = jobDefinition.getOfflineSnapshot();
        this.generateOfflineSnapshot = jobDefinition.isGenerateOfflineSnapshot();
    }

    @Override
    public IcCubeSchedulerKind kind() {
        return IcCubeSchedulerKind.SCHEMAS;
    }

    @Override
    public IcCubeSchedulerLoadSchemaJobDefinition getJobDefinition() {
        return jobDefinition;
    }

    /**
     * Checks whether this scheduling job loads the schema of the given factory file.
     */
    @Override
    public boolean isLoadingSchema(File backups,
                                   File factory) {
        // `File.equals` compares path strings, not canonical files, so the same file reached
        // through a different path string falls through to the checks below.
        if (schemaFactoryFile.equals(factory))
            return true;

        // Only factories whose canonical path starts with the canonical backups path go on to be
        // compared by content; anything else, or an I/O failure while resolving paths, answers
        // false.
        try {
            String backup = backups.getCanonicalPath();
            String path = factory.getCanonicalPath();
            if (!path.startsWith(backup))
                return false;
        } catch (IOException ex) {
            OlapLoggers.BUILDER.warn("[builder] could not retrieve scheduling (backup) factory", ex);
            return false;
        }

        // Both files are parsed and matched by declared schema name; a parse failure on either
        // side is logged as a warning and answers false instead of propagating.
        OlapSchemaFactoryInfo thisInfo;
        try {
            thisInfo = OlapSchemaFactoryInfoParser.parse(schemaFactoryFile);
        } catch (OlapSchemaFactoryInfoError | RuntimeException ex) {
            OlapLoggers.BUILDER.warn("[builder] could not retrieve scheduling (this) factory", ex);
            return false;
        }

        OlapSchemaFactoryInfo otherInfo;
        try {
            otherInfo = OlapSchemaFactoryInfoParser.parse(factory);
        } catch (OlapSchemaFactoryInfoError | RuntimeException ex) {
            OlapLoggers.BUILDER.warn("[builder] could not retrieve scheduling (other) factory", ex);
            return false;
        }

        String thisName = thisInfo.getName();
        String otherName = otherInfo.getName();
        return thisName.equals(otherName);
    }

    @Override
    public IcCubeSchedulerJobRunInfo run(IcCubeEngine engine) {
        // Taken before the request is built and submitted, so the recorded start covers the whole
        // blocking load.
        long startTimeMs = System.currentTimeMillis();
        GwtAbstractLoadSchemaQuery request;
        // Precedence: a configured snapshot is read; otherwise generating a snapshot writes one;
        // otherwise `fullLoad` asks for a full reload; otherwise a plain load is sent that honours
        // `keepMdxResultCache`.
        if (offlineSnapshot == null) {
            if (generateOfflineSnapshot)
                request = new GwtLoadOfflineSchemaQuery(true, schemaFactoryFile.getName(), schemaFactoryFile.getAbsolutePath(), GwtLoadOfflineSchemaQuery.Mode.WRITING, null);
            else if (fullLoad)
                request = new GwtFullReloadSchemaQuery(schemaFactoryFile.getName(), schemaFactoryFile.getAbsolutePath());
            else
                request = new GwtLoadSchemaQuery(schemaFactoryFile.getName(), schemaFactoryFile.getAbsolutePath(), keepMdxResultCache);
        } else {
            // The configured snapshot value fills both of the first two descriptor arguments, and
            // the last two get the fixed values `n/a` and -1.
            GwtOfflineSnapshot snapshot = new GwtOfflineSnapshot(offlineSnapshot, offlineSnapshot, schemaFactoryFile.getName(), schemaFactoryFile.getAbsolutePath(), "n/a", -1L);
            request = new GwtLoadOfflineSchemaQuery(true, schemaFactoryFile.getName(), schemaFactoryFile.getAbsolutePath(), GwtLoadOfflineSchemaQuery.Mode.READING, snapshot);
        }
        // Blocks until the engine returns a reply for this tenant; the reply is then classified
        // rather than inspected here.
        GwtReply reply = engine.submitAndWaitGwtRequest(request, tenant);
        IcCubeSchedulerJobRunInfo runInfo = setupRunInfo(engine, startTimeMs, request, reply);
        return runInfo;
    }

    /**
     * Maps the reply to a status. An exception reply, or a payload that is not a schema life-cycle
     * reply, becomes `LOAD_ERROR`; otherwise the status comes from the reply itself.
     */
    private IcCubeSchedulerJobRunInfo setupRunInfo(IcCubeEngine engine,
                                                   long startTimeMs,
                                                   GwtAbstractLoadSchemaQuery request,
                                                   GwtReply reply) {
        GwtSchemaLoadStatus status;
        // Stays false unless the status is `INCREMENTAL_LOAD_ERROR`. In that case the currently
        // loaded schema is asked whether incremental loading was switched off on error.
        boolean deactivated = false;

        if (reply instanceof GwtExceptionReply) {
            status = GwtSchemaLoadStatus.LOAD_ERROR;
        } else {
            GwtInfo response = reply.getPayload();
            if (response instanceof GwtSchemaLifeCycleReply) {
                GwtSchemaLifeCycleReply responseLC = (GwtSchemaLifeCycleReply) response;
                status = responseLC.getStatus();
                if (status == GwtSchemaLoadStatus.INCREMENTAL_LOAD_ERROR) {
                    OlapEngineComponent oEngine = engine.getOlapEngineComponent();
                    OlapRuntimeContext rContext = OlapRuntimeContext.create(engine.getOlapEngineApplicationContext(), tenant);
                    OlapSchemaInformation loadedSchema = oEngine.getLoadedSchemaInformation(rContext, responseLC.getSchema());
                    // If the schema named in the reply is not loaded, there is nothing to ask and
                    // `deactivated` stays false.
                    if (loadedSchema != null)
                        deactivated = loadedSchema.isIncrLoadDeActivatedOnError();
                }
            } else {
                status = GwtSchemaLoadStatus.LOAD_ERROR;
            }
        }

        // The request's client UUID ties this run record to the request that was actually
        // submitted.
        return new IcCubeSchedulerLoadSchemaJobRunInfo(startTimeMs, request.getClientUUID(), status, deactivated);
    }

}
