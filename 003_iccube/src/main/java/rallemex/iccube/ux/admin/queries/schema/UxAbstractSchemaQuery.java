/*
 * Shared base for the schema admin queries: it holds optional table options and offers static
 * helpers that turn schema state into display text. The helpers cover scheduled reload times,
 * offline snapshot captions and timestamps, and error reports. Every helper pulls its data through
 * the UxQueryContext passed in, from the scheduler, the request status manager and the OLAP
 * engine, and keeps no state between calls. Both error helpers gather two sources in the same
 * order: the loading errors recorded for the schema definition factory file come first, then the
 * permission errors of the loaded schema, grouped by role.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtOfflineSnapshotHelper;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtOfflineSnapshot;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJob;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractSchemaQuery extends UxAdminQuery {

	/**
	 * Null when the query was built with the two-argument constructor.
	 */
	@Nullable
	protected final UxTableOptions tableOptions;

	// ==============================================================================================
	protected UxAbstractSchemaQuery(UxQueryMeta meta, OlapRequestId requestId) {
		// Chains to the full constructor, so no table options are set.
		this(meta, requestId, null);
	}

	// ==============================================================================================
	protected UxAbstractSchemaQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
		super(meta, requestId);
		this.tableOptions = tableOptions;
	}

	// ==============================================================================================
	public static String formatMillis(UxBabylonService babylon, @Nullable Long ms) {
		// A missing duration shows as "-" rather than failing inside the time formatter.
		if (ms == null) {
			return "-";
		}

		return CdTimeUtils.formatMillis(ms);
	}

	// ==============================================================================================
	public String getNextRefreshTime(UxQueryContext context, File factoryFile) {
		IcCubeScheduler scheduler = context.getScheduler(IcCubeSchedulerKind.SCHEMAS);
		IcCubeSchedulerJob job = scheduler.getActiveScheduledJobForLoadSchema(context.asRuntimeContext(), factoryFile);
		// -1 marks "nothing scheduled", both when no active load-schema job exists and when the
		// job itself reports -1.
		long nextScheduledTimeMS = job != null ? job.getNextScheduledTimeMS() : -1L;
		// In that case formatNextTimeServer receives a null date and produces its own text for "no
		// next run".
		if (nextScheduledTimeMS == -1L) {
			return UxUtils.formatNextTimeServer(context.getUxBabylonService(), null);
		}

		return UxUtils.formatNextTimeServer(context.getUxBabylonService(), new Date(nextScheduledTimeMS));
	}

	// ==============================================================================================
	@Nullable
	public static String offlineCaption(UxBabylonService babylon, @Nullable String offlineSnapshot,
			@Nullable String schemaName, String schemaFactory) {
		if (offlineSnapshot == null) {
			return null;
		}

		// The snapshot size is not computed here, so the caption always shows "n/a" for it.
		String size = "n/a";
		// SimpleDateFormat is not thread-safe, so a new one is built for each call, using the
		// locale of the UX translation service.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", babylon.getLocale());
		// The snapshot name is given as both arguments of OlapSnapshotFile, and only the caption
		// text of the result is kept.
		GwtOfflineSnapshot info =
				GwtOfflineSnapshotHelper.generateCaption(df, new OlapSnapshotFile(offlineSnapshot, offlineSnapshot),
						schemaName, schemaFactory, size, true);
		return info.getCaption();
	}

	// ==============================================================================================
	public static String offlineCaptionAsDate(UxBabylonService babylon, String snapshot) {
		// The timestamp is derived from the snapshot name alone; no file is read.
		long millis = offlineTimestamp(snapshot);
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", babylon.getLocale());
		String caption = df.format(new Date(millis));

		return caption;
	}

	// ==============================================================================================
	public static long offlineTimestamp(String snapshot) {
		// Delegates to the offline builder helper, so this value and offlineCaptionAsDate always
		// agree on the time of a snapshot.
		long millis = OlapBuilderOfflineHelper.getNameMillis(snapshot);
		return millis;
	}

	// ==============================================================================================
	@Nullable
	public static String getLatestErrors(UxQueryContext context, String schemaName, File factoryFile) {
		OlapEngineComponent engine = context.getOlapEngineComponent();
		IcCubeRequestStatusManager requestStatusManager = context.getRequestStatusManager();
		IcCubeRequestStatusManager.LatestErrors loadingErrors =
				requestStatusManager.getLatestErrorsForSchemaDefFactory(factoryFile);
		// Errors from both sources end up in one newline-separated string, one line per error.
		StringBuilder uiErrors = new StringBuilder();
		// A factory that has no recorded loading errors gives null here and adds nothing.
		if (loadingErrors != null) {
			if (!loadingErrors.getErrors().isEmpty()) {
				for (CdError error : loadingErrors.getErrors()) {
					uiErrors.append(error.asMessage(context.getOlapBabylonService()) + "\n");
				}
			}
		}
		OlapRuntimeContext rContext = context.asRuntimeContext();
		// Permission errors are looked up by schema name, keyed by role name, and are only present
		// for a loaded schema.
		Map<String, List<? extends CdError>> permsErrors = engine.getLoadedSchemaPermsErrors(rContext, schemaName);
		if (permsErrors != null) {
			for (Map.Entry<String, List<? extends CdError>> entry : permsErrors.entrySet()) {
				String roleName = entry.getKey();
				for (CdError error : entry.getValue()) {
					// For example, role "admin" with error text "bad filter" adds the line "[role:
					// admin ] bad filter".
					uiErrors.append("[role: " + roleName + " ] " + error.asMessage(context.getOlapBabylonService())
							+ "\n");
				}
			}
		}

		// Returns null rather than an empty string when neither source had errors, so callers can
		// test for "no errors" directly.
		return uiErrors.length() > 0 ? uiErrors.toString() : null;
	}

	// ==============================================================================================
	public static UxExtendedErrors getErrorForActiveRequest(UxQueryContext context, String schemaName, File factoryFile,
			String vMessageTag) {
		OlapEngineComponent engine = context.getOlapEngineComponent();
		IcCubeRequestStatusManager requestStatusManager = context.getRequestStatusManager();
		// Reads the errors of the request currently active on this factory file, not the latest
		// finished one as getLatestErrors does.
		List<CdError> loadingErrors = requestStatusManager.getErrorForActiveRequestForSchemaDefFactory(factoryFile);
		// uiErrors and vMessages grow together, one entry each per error, so both lists have the
		// same size and order.
		List<String> uiErrors = new ArrayList<>();
		List<UxValidationMessage> vMessages = new ArrayList<>();
		if (loadingErrors != null) {
			if (!loadingErrors.isEmpty()) {
				for (CdError error : loadingErrors) {
					uiErrors.add(error.asMessage(context.getOlapBabylonService()));
					vMessages.add(UxUtils.setupValidationMessage(context, context.getOlapBabylonService(), error));
				}
			}
		}
		OlapRuntimeContext rContext = context.asRuntimeContext();
		Map<String, List<? extends CdError>> permsErrors = engine.getLoadedSchemaPermsErrors(rContext, schemaName);
		if (permsErrors != null) {
			for (Map.Entry<String, List<? extends CdError>> entry : permsErrors.entrySet()) {
				String roleName = entry.getKey();
				for (CdError error : entry.getValue()) {
					uiErrors.add("[role: " + roleName + " ] " + error.asMessage(context.getOlapBabylonService()));
					// The role prefix is passed to the validation message as well, so the plain
					// text and the structured message name the same role.
					vMessages.add(UxUtils.setupValidationMessage(context, context.getOlapBabylonService(), error,
							"[role: " + roleName + " ] "));
				}
			}
		}
		UxBabylonService babylon = context.getUxBabylonService();
		// The summary message is always built by translating the tag with the schema name as its
		// argument, even when there are no errors.
		String vMessage = babylon.translate(vMessageTag, schemaName);
		// Empty lists become null, so an error-free result carries only the summary message.
		return new UxExtendedErrors(!uiErrors.isEmpty() ? uiErrors : null, vMessage,
				!vMessages.isEmpty() ? vMessages : null);
	}

}
