/*
 * Builds an Excel (.xls) attachment for downloading a schema's localization. The query reads a
 * clone of the persistent schema. It loads the schema's localization table through the builder's
 * table-processing pipeline into an in-memory localization. When members are requested, it also
 * fetches the deployed engine schema, then passes everything to a helper that writes the
 * spreadsheet bytes. Errors while loading the localization table fall back to an empty
 * localization. IO errors while writing the file yield an empty attachment instead of a failed
 * reply.
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.common.collection.CdSetList;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.OlapBuilderContext;
import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.executor.common.OlapBuilderTableProcessingHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.localization.OlapBuilderLocalizationBuilder;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.common.executor.OlapThreadPoolExecutorTaskSchedulingPolicy;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.localization.OlapDefaultSchemaLocalization;
import rallemex.iccube.olap.schema.localization.OlapEmptySchemaLocalization;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaLocalizationQuery
		extends UxSchemaBuilderQuery {
	/**
	 * Set from the request; decides whether the deployed schema is fetched under a read lock and
	 * passed to the spreadsheet helper.
	 */
	private final boolean withMembers;

	public UxDownloadSchemaLocalizationQuery(
			UxQueryMeta meta,
			OlapRequestId requestId,
			UxSchemaId schemaId,
			boolean withMembers) {
		super(meta, requestId, schemaId);

		this.withMembers = withMembers;
	}

	@Override
	public @Nullable String getSchemaName() {
		// Without members no engine schema is fetched, so no schema name is announced; this pairs
		// with the NONE lock mode below.
		if (!withMembers) {
			return null;
		}

		return schemaId.schemaName;
	}

	@Override
	public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
		// Must agree with getSchemaName: a READ lock only when withMembers, matching the READ mode
		// later passed to getAuthorizedSchema.
		if (!withMembers) {
			return IcCubeSchemaAccessLockMode.NONE;
		}

		return IcCubeSchemaAccessLockMode.READ;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
			throws UxBuilderSchemaServiceException {
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// Works on a schema clone; the callback's lock is required by every schema accessor used
		// below.
		return service.readSchemaClone(schemaId, -1, (lock,
				schema) -> {
			byte[] content = null;
			try {
				OlapSchemaLocalization localization = setupLocalization(queryContext, lock, schema);

				OlapSchema loadedSchema = null;
				// Both conditions are needed; otherwise loadedSchema stays null and the helper is
				// called with null.
				if (withMembers && schemaId.schemaName != null) {
					OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
					OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
					loadedSchema = olapEngine.getAuthorizedSchema(engineRequestContext,
							IcCubeSchemaAccessLockMode.READ,
							schemaId.schemaName);
				}

				content = UxSchemaLocalizationHelper
						.generateXlsFile(queryContext, lock, schema, loadedSchema, localization, withMembers);
			}
			catch (IOException ex) {
				// The reply still succeeds, carrying a zero-length file with the usual name and
				// type.
				OlapLoggers.BUILDER.warn("[localization] Could not generate schema template", ex);

				content = new byte[0];
			}

			// For a schema named "Sales" the file is "Sales.xls".
			String filename = schema.getName() + ".xls";
			String mimeType = "application/vnd.ms-excel";
			UxFileWrapper wrapper = UxFileWrapper.forBinary(filename, content, mimeType);

			return new UxAttachmentReply(wrapper, null);
		});
	}

	/**
	 * Returns an empty localization when the schema has no localization definition. Otherwise it
	 * creates a connection pool just for this load and closes it in finally, whether the load
	 * succeeds or throws. A RuntimeException is logged and also degrades to an empty localization,
	 * so the download proceeds.
	 */
	private OlapSchemaLocalization setupLocalization(
			UxQueryContext context,
			UxBuilderSchemaLock lock,
			UxBuilderSchema schema) {
		IOlapBuilderLocalizationDef localizationDef = schema.getLocalization(lock);
		if (localizationDef == null) {
			return new OlapEmptySchemaLocalization();
		}

		OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
		try {
			return setupLocalization(context, connectionPool, lock, schema, localizationDef);
		}
		catch (RuntimeException ex) {
			OlapLoggers.UX_REQUEST.error("[localization] could not process the localization table", ex);
		}
		finally {
			connectionPool.close();
		}

		return new OlapEmptySchemaLocalization();
	}

	/**
	 * Resolves the localization's data table through a reference solver built over the schema
	 * definition, then runs a full load of the tables beneath it. Rows reach the returned
	 * localization only through the builder registered as a listener on that tabular data.
	 */
	private OlapSchemaLocalization setupLocalization(
			UxQueryContext qContext,
			OlapBuilderConnectionPool connectionPool,
			UxBuilderSchemaLock lock,
			UxBuilderSchema schema,
			IOlapBuilderLocalizationDef localizationDef) {
		IOlapBuilderSchemaDef schemaDef = schema.getDefinition(lock);

		OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);
		OlapBuilderReferenceSolver solver = OlapBuilderSchemaMain.createReferenceSolver(errorManager, schemaDef);

		final IOlapBuilderTabularDataDef localizationDefTabularData;
		// The table is looked up only when localization is enabled and a table id is set; failing
		// either check leaves the value null.
		if (localizationDef.isEnabled()) {
			String id = localizationDef.getDataTableId();
			if (id != null) {
				localizationDefTabularData = solver.getTabularData(id);
			}
			else {
				localizationDefTabularData = null;
			}
		}
		else {
			localizationDefTabularData = null;
		}

		// disabled localization or no localization table : nothing to load
		if (localizationDefTabularData == null) {
			return new OlapEmptySchemaLocalization();
		}

		// Data views have their columns solved against the schema definition before the load;
		// plain tables skip this step.
		if (localizationDefTabularData instanceof OlapBuilderBaseDataView) {
			OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(
					true,
					schemaDef,
					(IOlapBuilderDataViewDef) localizationDefTabularData);
		}

		// The localization starts from the schema definition's fallback locale and is filled by
		// the builder during processing.
		OlapSchemaLocalization localization = new OlapDefaultSchemaLocalization(schemaDef.getSchemaLocalizationFallbackLocale());
		OlapBuilderLocalizationBuilder builder = new OlapBuilderLocalizationBuilder(localization);

		// Must be attached before processTables runs, or the loaded rows would never reach the
		// builder and the result would stay empty.
		localizationDefTabularData.addListener(builder);

		OlapThreadPoolExecutorTaskSchedulingPolicy processingSchedulingPolicy =
				OlapThreadPoolExecutorTaskSchedulingPolicy.POST_ORDER;

		CdSetList<IOlapBuilderDataTableDef> tables = localizationDefTabularData.getUnderlyingTables();

		OlapEngineRequestContext eContext = qContext.getOlapEngineRequestContext();
		// Load executors are set up here and released in finally, so they are freed even if table
		// processing throws.
		eContext.setupBuilderLoadExecutors(false);
		try {
			OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(null, false, -1, -1,
					OlapEngineOfflineMode.OFF,
					null,
					false);

			// A FULL_LOAD context built only for this one-off processing of the localization's
			// underlying tables.
			OlapBuilderContext bContext = new OlapBuilderContext(eContext,
					params,
					OlapBuilderContextMode.FULL_LOAD,
					null,
					null,
					null);

			OlapBuilderTableProcessingHelper
					.processTables(bContext, connectionPool, processingSchedulingPolicy, tables);
		}
		finally {
			eContext.releaseBuilderLoadExecutors(true);
		}

		// By now the listener has copied the processed rows into this object.
		return localization;
	}

}
