/*
 * Loads or reloads a schema, fully or incrementally, and tells the console what it can do next.
 * initialize must run before executeQuery: it fixes the factory file, either from the schema id or
 * by resolving it from the schema name, and executeQuery fails if none was set. executeQuery picks
 * the load parameters by load kind, runs the load, then reads the loaded schema's information for
 * the backup status, the incremental load status and, on success, follow-up navigation actions.
 * Errors come back as extended errors inside a success reply, not as a failed reply.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaIncrLoadStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxExtendedErrors;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaInfoQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionNavigateContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.dashboards.UxDashboardsHomeQueryMeta;
import rallemex.iccube.ux.mdx.queries.init.UxMdxConsoleHomeQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLoadSchemaQuery extends UxAbstractSchemaLifeCycleQuery {

	private final UxSchemaId schemaId;
	private final boolean incrLoad;
	private final boolean keepMdxResultCache;
	/**
	 * Used only for full loads, while keepMdxResultCache is used only for incremental loads.
	 */
	private final boolean forceBackup;
	private final int waitS;
	private final int cancelS;
	/**
	 * Set in initialize rather than the constructor, so these two fields are not final.
	 */
	@Nullable
	private String schemaFile;
	@Nullable
	private String schemaName;

	protected UxLoadSchemaQuery(UxQueryMeta meta,
	                            OlapRequestId requestId,
	                            @Nullable Integer timeoutS,
	                            UxSchemaId schemaId,
	                            boolean incrLoad,
	                            boolean keepMdxResultCache,
	                            boolean forceBackup,
	                            int waitS, int cancelS) {
		super(meta, requestId, timeoutS);
		this.schemaId = schemaId;

		this.incrLoad = incrLoad;
		this.keepMdxResultCache = keepMdxResultCache;
		this.forceBackup = forceBackup;
		this.waitS = waitS;
		this.cancelS = cancelS;
	}

	@Override
	public UxQueryKind getKind() {
		return UxQueryKind.LOAD;
	}

	@Override
	public void initialize(UxServerRequestContext requestContext) {
		super.initialize(requestContext);
		// For example, an id with a blank file and the name Sales takes the else branch, resolving
		// the file from Sales or throwing SCHEMA_FILE_UNRESOLVED if nothing matches.
		if (CdStringUtils.isNotNullAndNotBlank(schemaId.schemaFile)) {
			this.schemaName = schemaId.schemaName;
			this.schemaFile = schemaId.schemaFile;
		} else {
			this.schemaName = schemaId.schemaName;
			schemaFile = requestContext.resolveFactoryFileFromSchemaName(schemaId.schemaName);
			if (schemaFile == null) {
				throw new UxQueryExpectedException(UxErrorCode.SCHEMA_FILE_UNRESOLVED,
						schemaId.schemaName
				);
			}
		}
	}

	@Override
	public String getSchemaLifeCycleName() {
		// Prefers the schema name; falls back to the file when the name is blank.
		return CdStringUtils.isNotNullAndNotBlank(schemaName) ? schemaName : schemaFile;
	}

	@Override
	public OlapFile getSchemaFactoryFileName(UxServerRequestContext context) {
		if (CdStringUtils.isNotNullAndNotBlank(schemaFile)) {
			return context.createSchemaFactoryFile(false, schemaFile);
		}
		return null;
	}

	@Override
	public boolean isLoadSchema() {
		return true;
	}

	@Override
	public boolean isFullLoadSchema() {
		return !incrLoad;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		// Guards against executeQuery running without initialize, which is what sets schemaFile.
		if (CdStringUtils.isNullOrBlank(schemaFile)) {
			throw new RuntimeException("internal error: missing schemaFile");
		}

		OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();

		OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(engineContext);
		File schemaFactoryFile = queryContext.createSchemaFactoryFile(false, schemaFile).__getUnderlying();
		OlapEngineLoadSchemaParams params;
		// The second argument is true only for a full load, matching isFullLoadSchema; the
		// incremental form adds keepMdxResultCache and never forces a backup.
		if (incrLoad) {
			params = new OlapEngineLoadSchemaParams(schemaFactoryFile,
					false,
					waitS, cancelS,
					OlapEngineOfflineMode.OFF, null, false, keepMdxResultCache);
		} else {
			params = new OlapEngineLoadSchemaParams(schemaFactoryFile,
					true,
					waitS, cancelS,
					OlapEngineOfflineMode.OFF, null, forceBackup);
		}

		OlapSchemaLifeCycleStatus status = helper.loadSchema(params);

		OlapEngineComponent engine = queryContext.getOlapEngineComponent();
		OlapRuntimeContext rContext = queryContext.asRuntimeContext();
		OlapSchemaInformation info = engine.getLoadedSchemaInformation(rContext, schemaFactoryFile);

		String extra = null;
		if (info != null) {
			// The reply carries the backup status, which stays null when the engine has no
			// information for the file.
			extra = info.getBackupStatus();
		}

		UxExtendedErrors errors = new UxExtendedErrors();
		if (status.isError()) {
			errors = getErrorForActiveRequest(queryContext, status.getSchema(), schemaFactoryFile, "sch_loadError");
		}

		UxActionContinuation continuation = null;
		// Navigation is offered only after a successful load that left schema information, and
		// never to REST API callers.
		if (!status.isError() && info != null && !queryContext.isForRestApi()) {
			UxUseCase loadedSchemaUC = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, info, null, null);
			if (loadedSchemaUC != null) {
				continuation = setupContinuation(queryContext, info.getName(), loadedSchemaUC);
			}
		}

		OlapSchemaIncrLoadStatus incrLoadStatus = null;
		// Stays null unless this was an incremental request and the loaded schema reports itself
		// incremental; DEACTIVATED means incremental loading was turned off after an error.
		if (incrLoad && info != null) {
			if (info.isIncremental()) {
				incrLoadStatus = info.isIncrLoadDeActivatedOnError() ? OlapSchemaIncrLoadStatus.DEACTIVATED : OlapSchemaIncrLoadStatus.OK;
			}
		}
		UxSchemaLifeCycleStatus result = new UxSchemaLifeCycleStatus(status.getSchema(), status.getLoadStatus(),
				incrLoadStatus, extra,
				errors.errors, errors.vMessage, errors.vMessages);
		return UxReply.actionSuccess(result, continuation);
	}

	/**
	 * Builds up to three follow-up actions in order: schema monitoring, the MDX console opened on
	 * this schema, and the dashboards home. Any action the builder returns as null is skipped.
	 */
	private static UxActionContinuation setupContinuation(UxQueryContext context, String schemaName, UxUseCase loadedSchemaUC) {
		List<UxAction> actions = new ArrayList<>();
		UxAction action = new UxActionBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
				.withId("SchemaDefLoadedMonitoring")
				.withUseCase(loadedSchemaUC)
				.build();
		if (action != null) {
			actions.add(action);
		}

		UxUrl mdxURL = UxUrlConstants.APP_URL_MDX.addParam("schema", schemaName);
		UxAction mdx = new UxActionBuilder(context, UxMdxConsoleHomeQueryMeta.MdxConsoleHome)
				.withUrl(mdxURL)
				.withContinuation(UxActionContinuationKind.OPEN_INTERNAL)
				.build();
		if (mdx != null) {
			actions.add(mdx);
		}

		OlapDocsActualRepository repository = context.getDocsRepository();
		IOlapDocsRequestContext repReqCtxt = context.createRepositoryContext(true);
		OlapDocsDashboardsVersion version = repository.getInstalledDashboardsVersion(repReqCtxt);
		UxBabylonService babylon = context.getUxBabylonService();
		// Dashboards are offered only when the repository reports an installed dashboards version.
		UxAction openDashboards = version != null ? new UxActionBuilder(context, UxDashboardsHomeQueryMeta.DashboardsHome).withContinuation(UxActionContinuationKind.OPEN_INTERNAL).build() : null;
		if (openDashboards != null) {
			actions.add(openDashboards);
		}

		// The message key is translated with the schema name as its argument to form the synopsis
		// shown with the actions.
		String synopsis = babylon.translate("schemaDefLoadedSuccessfully", schemaName);
		return new UxActionNavigateContinuation(synopsis, actions);
	}
}
