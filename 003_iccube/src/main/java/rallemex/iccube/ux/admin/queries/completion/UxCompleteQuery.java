/*
 * Answers a console completion request by turning the requested type name into a completion kind
 * and running one helper for that kind. Before the helper runs, most kinds check authorization.
 * Each helper appends options to a shared list, drawing on schema definitions, the engine,
 * backups, roles or tenants. That list is then narrowed by the typed input, topped up with any
 * initial values not yet present, sorted by label ignoring case, and wrapped in a success reply.
 * Authorization and schema-read failures are logged, and the caller gets fewer or no options
 * instead of an error reply.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.common.collection.CdTruncatedList;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.view.groupby.Aggregators;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRolesQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUsersQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxTabularName;
import rallemex.iccube.ux.builder.model.UxTabularNames;
import rallemex.iccube.ux.builder.queries.datasource.switch_.UxSwitchDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModelConverterHelper;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableInt;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable once built: the four request values set in the constructor steer every completion
 * helper.
 */
public class UxCompleteQuery extends UxAdminQuery {

	/**
	 * Raw completion kind name from the request. It must match an enum constant exactly, otherwise
	 * the reply is an empty completion.
	 */
	@Nullable
	private final String type;
	/**
	 * Positional context arguments. The first element is a schema name. The second is a table UUID
	 * or a data source name, depending on the kind.
	 */
	@Nullable
	private final List<String> info;
	/**
	 * Values appended after filtering when no option already has that value, so they survive
	 * whatever the user typed.
	 */
	@Nullable
	private final List<String> initialValue;
	/**
	 * Text typed by the user, matched as a case-insensitive substring of labels and also handed to
	 * the engine for loaded schema names.
	 */
	@Nullable
	private final String input;

	/**
	 * Any argument may be null. Each is stored as given and read later by the completion helpers.
	 */
	protected UxCompleteQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String type,
		@Nullable List<String> info, @Nullable List<String> initialValue, @Nullable String input) {
		super(meta, requestId);

		this.type = type;
		this.info = info;
		this.initialValue = initialValue;
		this.input = input;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		UxCompletionType cType = null;
		if (type != null) {
			try {
				// valueOf is case-sensitive: "cubeNames" resolves, while "CUBENAMES" throws and is
				// logged below.
				cType = UxCompletionType.valueOf(type);
			}
			catch (IllegalArgumentException ex) {
				OlapLoggers.UX_REQUEST.error("[UX] invalid completion type [" + type + "]");
				cType = null;
			}
		}

		List<UxCompletionOption> options = new ArrayList<>();

		// With no valid kind the reply still succeeds, carrying an empty option list.
		if (cType != null) {
			// The boolean result is ignored. On false the list skips filtering, initial values and
			// sorting, so an unauthorized caller gets a success reply with whatever the list held.
			complete(queryContext, options, cType);
		}

		UxCompletion completion = new UxCompletion(options);
		return UxReply.actionSuccess(completion);
	}

	/**
	 * Returns true once options were built and post-processed, and false when the kind is
	 * unavailable here or the caller lacks permission.
	 */
	private boolean complete(UxQueryContext context, List<UxCompletionOption> options, UxCompletionType type) {
		try {
			switch (type) {
				case columnNames: {
					// assertAuthorized throws OlapRoleAuthorizationException on refusal, which the
					// catch below turns into a false result.
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForColumnNames(context, options);
					break;
				}
				case cubeNames: {
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForCubeNames(context, options, false);
					break;
				}
				case cubeNamesEx: {
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForCubeNames(context, options, true);
					break;
				}
				case dataTypedSourceNames: {
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForDataSourceNames(context, options);
					break;
				}
				case deployedSchema: {
					UxLoadedSchemasQueryMeta.LoadedSchemas.assertAuthorized(context);
					completeForDeployedSchemas(context, options, true);
					break;
				}
				case deployedSchemaDefFile: {
					UxLoadedSchemasQueryMeta.LoadedSchemas.assertAuthorized(context);
					completeForDeployedSchemas(context, options, false);
					break;
				}
				case groupByAggregations: {
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForGroupByAggregation(context, options);
					break;
				}
				// No assert here: the engine call inside filters schema names by the request's
				// application and schema permissions.
				case loadedSchema: {
					completeForLoadedSchemas(context, options);
					break;
				}
				case role: {
					// Roles need a non-community context with roles available. Then any one of the
					// roles, users or alerts permissions is enough.
					if (context.isCommunity()) {
						return false;
					}

					if (!context.isRolesAvailable()) {
						return false;
					}

					if (UxRolesQueryMeta.Roles.isAuthorized(context)
						|| UxUsersQueryMeta.Users.isAuthorized(context)
						|| UxAlertsQueryMeta.Alerts.isAuthorized(context)) {
						completeForRoles(context, options);
					}
					else {
						return false;
					}
					break;
				}
				case schemaSnapshot: {
					UxOfflinesQueryMeta.Offlines.assertAuthorized(context);
					completeForSchemaSnapshots(context, options);
					break;
				}
				case tableNames: {
					UxSchemaDefsQueryMeta.SchemaDefs.assertAuthorized(context);
					completeForTableNames(context, options);
					break;
				}
				case tenant: {
					// Tenant completion exists only in multi-tenant mode and needs no further
					// permission check.
					if (!context.isWithMultiTenant()) {
						return false;
					}
					completeForTenants(context, options);
					break;
				}
			}
		}
		catch (OlapRoleAuthorizationException ex) {
			// Logged and reported as false, so the reply carries no error.
			OlapLoggers.UX_REQUEST.error("[UX] completion authorization error", ex);
			return false;
		}

		// Filtering runs before initial values are added, so an initial value that does not match
		// the input still appears.
		filter(options);

		// Duplicates are judged by value, not label. With cubeNamesEx, an initial value equal to a
		// cube id is not re-added, while one equal only to a cube name becomes its own option with
		// label equal to value.
		if ((initialValue != null) && !initialValue.isEmpty()) {
			Set<String> optionValues = new HashSet<>();
			for (UxCompletionOption option : options) {
				optionValues.add(option.getValue());
			}

			for (String iValue : initialValue) {
				if (!optionValues.contains(iValue)) {
					options.add(new UxCompletionOption(iValue));
					optionValues.add(iValue);
				}
			}
		}

		// Final order ignores case and each helper's insertion order: labels "beta", "Alpha",
		// "Gamma" end up as Alpha, beta, Gamma.
		options.sort((o1, o2) -> o1.getLabel().compareToIgnoreCase(o2.getLabel()));

		return true;
	}

	/**
	 * Keeps only options whose label contains the input, ignoring case. For example, "sal" keeps
	 * "Sales" and "Wholesale". The list is rewritten in place because the caller holds that same
	 * reference.
	 */
	private void filter(List<UxCompletionOption> options) {
		if (CdStringUtils.isNullOrBlank(input)) {
			return;
		}
		String inputU = input.toUpperCase();

		List<UxCompletionOption> filtered = new ArrayList<>();

		for (UxCompletionOption option : options) {
			if (option.getLabel().toUpperCase().contains(inputU)) {
				filtered.add(option);
			}
		}
		options.clear();
		options.addAll(filtered);
	}

	/**
	 * One option per aggregate function constant name, value and label alike. This is the only
	 * kind whose type reports canCache.
	 */
	private void completeForGroupByAggregation(UxQueryContext context, List<UxCompletionOption> options) {
		for (Aggregators.AggregateFunction value : Aggregators.AggregateFunction.values()) {
			options.add(new UxCompletionOption(value.name()));
		}
	}

	/**
	 * Each role name becomes an option whose value and label are the same string.
	 */
	private void completeForRoles(UxQueryContext context, List<UxCompletionOption> options) {
		IcCubeServerApplicationContext appContext = context.getApplicationContext();
		IOlapPermissionsService service = appContext.getRolePermissionsService();

		List<String> names = service.getAllRoleNamesForUX(true, true);

		for (String name : names) {
			options.add(new UxCompletionOption(name));
		}
	}

	/**
	 * When the request resolves to a tenant, only that tenant's name is offered. With no resolved
	 * tenant, every name from the tenant manager is listed.
	 */
	private void completeForTenants(UxQueryContext context, List<UxCompletionOption> options) {
		IcCubeServerApplicationContext appContext = context.getApplicationContext();
		OlapTenantManager service = appContext.getTenantManager();

		List<String> names = service.getTenantNamesForUX();
		OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();

		for (String name : names) {
			if ((tenant != null) && !tenant.getName().equals(name)) {
				continue;
			}
			options.add(new UxCompletionOption(name));
		}
	}

	/**
	 * With forName, one option per distinct schema name from engine factories, then from backups.
	 * Without it, one option per factory, with the file name as value and the schema name as
	 * label. At most 1000 names are accepted in total.
	 */
	private void completeForDeployedSchemas(UxQueryContext context, List<UxCompletionOption> options, boolean forName) {
		Set<String> allNames = new HashSet<>();

		// Counts down once per newly seen name: the 1000th brings it to 0 and is added, the 1001st
		// brings it to -1 and is not.
		MutableInt count = new MutableInt(1000);

		OlapEngineComponent engine = context.getOlapEngineComponent();

		engine.foreachSchemaFactoryInfo(context.asRuntimeContext(), info -> {
			String schemaName = info.getName();
			// Duplicate names are skipped only in name mode. In file mode each factory is listed,
			// even when several share a schema name.
			if (forName && allNames.contains(schemaName)) {
				return true;
			}
			allNames.add(schemaName);
			count.decrement();
			// Returning false hands the over-limit signal back to the engine's traversal callback.
			if (count.intValue() < 0) {
				return false;
			}
			if (forName) {
				options.add(new UxCompletionOption(schemaName));
			}
			else {
				options.add(new UxCompletionOption(info.getFile().getName(), schemaName));
			}
			return true;
		});

		// A limit reached during the factory pass skips the backup pass entirely.
		if (count.intValue() < 0) {
			return;
		}
		if (forName) {
			{
				M_BackupManager backupManager = context.getBackupManager();
				// Backups whose names were already seen among factories are skipped. This consumer
				// cannot stop the iteration, so past the limit each further backup only decrements
				// the count.
				backupManager.forEachBackupName(backup -> {
					if (allNames.contains(backup)) {
						return;
					}
					allNames.add(backup);
					count.decrement();
					if (count.intValue() < 0) {
						return;
					}
					options.add(new UxCompletionOption(backup));
				});
			}
		}
	}

	/**
	 * Options keep the raw snapshot name as value and show a locale-specific caption built from
	 * it.
	 */
	private void completeForSchemaSnapshots(UxQueryContext context, List<UxCompletionOption> options) {
		OlapEngineComponent engine = context.getOlapEngineComponent();

		String factory = null;

		List<String> names = new ArrayList<>();
		try {
			if (CdStringUtils.isNotNullAndNotBlank(factory)) {
				names = engine.getOfflineSnapshotNames(context.asRuntimeContext(), factory);
			}
			else {
				names = engine.getAllOfflineSnapshotNames(context.asRuntimeContext());
			}
		}
		catch (IOException ex) {
			// On a read failure the list of names stays empty, so no snapshot options are added.
			OlapLoggers.UX_REQUEST.error("[UX] completion schema-snapshots error", ex);
		}

		UxBabylonService babylon = context.getUxBabylonService();
		for (String name : names) {
			String caption = UxModelConverterHelper.getSchemaSnapshotCaption(babylon.getLocale(), name);
			options.add(new UxCompletionOption(name, caption));
		}
	}

	/**
	 * Needs a schema name in info's first element, otherwise no options. withCubeUUID selects cube
	 * id as value with the name as label; otherwise the name serves as both.
	 */
	private void completeForCubeNames(UxQueryContext context, List<UxCompletionOption> options, boolean withCubeUUID) {
		String schemaName = null;
		if ((info != null) && !info.isEmpty()) {
			schemaName = info.getFirst();
		}
		if (CdStringUtils.isNullOrBlank(schemaName)) {
			return;
		}

		UxSchemaId schemaId = new UxSchemaId(schemaName, null);
		try {
			UxBuilderSchemaService service = context.getPersistentSchemaService();
			// The callback receives the lock that every schema accessor inside it is called with,
			// so reads happen only within this callback.
			service.readSchema(schemaId, -1, (lock, schema) -> {
				List<IOlapBuilderCubeDef> cubes = schema.getSortedCubes(lock);
				for (IOlapBuilderCubeDef cube : cubes) {
					if (withCubeUUID) {
						options.add(new UxCompletionOption(cube.getId(), cube.getName()));
					}
					else {
						options.add(new UxCompletionOption(cube.getName()));
					}
				}
				return true;
			});
		}
		catch (UxBuilderSchemaServiceException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] completion schema error", ex);
		}
	}

	/**
	 * Value is the table UUID and label its caption, so filtering and sorting use the caption
	 * while the client receives the UUID.
	 */
	private void completeForTableNames(UxQueryContext context, List<UxCompletionOption> options) {
		String schemaName = null;
		if ((info != null) && !info.isEmpty()) {
			schemaName = info.getFirst();
		}
		if (CdStringUtils.isNullOrBlank(schemaName)) {
			return;
		}

		UxSchemaId schemaId = new UxSchemaId(schemaName, null);
		try {
			UxBuilderSchemaService service = context.getPersistentSchemaService();
			service.readSchema(schemaId, -1, (lock, schema) -> {
				UxTabularNames names = schema.getTabularNames(lock);

				for (UxTabularName name : names.names()) {
					options.add(new UxCompletionOption(name.getUUID(), name.getCaption()));
				}
				return true;
			});
		}
		catch (UxBuilderSchemaServiceException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] completion schema error", ex);
		}
	}

	private void completeForDataSourceNames(UxQueryContext context, List<UxCompletionOption> options) {
		// An empty or null info is not tolerated here: the exception propagates, unlike the other
		// helpers, which return quietly.
		if ((info == null) || info.isEmpty()) {
			throw new CdShouldNotBeHereProgrammingException("invalid options");
		}

		String schemaName = info.getFirst();
		// With a single info element there is no data source name, and the blank check below
		// returns with no options.
		String dataSourceName = (info.size() == 1) ? null : info.get(1);

		if (CdStringUtils.isNullOrBlank(schemaName) || CdStringUtils.isNullOrBlank(dataSourceName)) {
			return;
		}
		UxSchemaId schemaId = new UxSchemaId(schemaName, null);
		try {
			UxBuilderSchemaService service = context.getPersistentSchemaService();
			// Adds one option, named after the data source, for each data source that the helper
			// reports as matching.
			UxSwitchDataSourceQueryMeta.addMatchingDS(service, schemaId, dataSourceName,
				(ds) -> options.add(new UxCompletionOption(ds.getName())));
		}
		catch (UxBuilderSchemaServiceException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] completion schema error", ex);
		}
	}

	/**
	 * Needs info with a schema name and a table UUID. With fewer than two elements or a blank one,
	 * no options are produced.
	 */
	private void completeForColumnNames(UxQueryContext context, List<UxCompletionOption> options) {
		UxBabylonService babylon = context.getUxBabylonService();

		String schemaName = null;
		String uuid = null;
		if ((info != null) && (info.size() > 1)) {
			schemaName = info.get(0);
			uuid = info.get(1);
		}
		if (CdStringUtils.isNullOrBlank(schemaName) || CdStringUtils.isNullOrBlank(uuid)) {
			return;
		}

		UxSchemaId schemaId = new UxSchemaId(schemaName, null);
		String tableUUID = uuid;
		try {
			UxBuilderSchemaService service = context.getPersistentSchemaService();
			service.readSchema(schemaId, -1, (lock, schema) -> {

				IOlapBuilderTabularDataDef tabularData = schema.getTabularData(lock, tableUUID);
				// View columns are resolved best-effort first, so the view's selected columns are
				// available below.
				if (tabularData instanceof IOlapBuilderDataViewDef) {
					OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false,
						schema.getDefinition(lock), (IOlapBuilderDataViewDef) tabularData);
				}

				// An unknown UUID yields null tabular data and no options, not an error.
				if (tabularData != null) {
					List<IOlapBuilderDataColumnDef> columns = tabularData.getSortedSelectedColumnsUX();
					if (columns != null) {
						for (IOlapBuilderDataColumnDef column : columns) {
							String caption;
							UxCompletionOptionLabel captionEx;
							OlapBuilderInputType iType = column.getType();
							// A typed column gets the label "amount<Double>" when the type
							// translates to "Double", with value "amount". Typing the type name
							// therefore also matches during filtering.
							if (iType != null) {
								String cType = babylon.translateEnum(OlapBuilderInputType.class, iType.name());
								caption = column.getName() + "<" + cType + ">";
								captionEx = new UxCompletionOptionLabel(column.getName(), cType);
							}
							else {
								caption = column.getName();
								captionEx = null;
							}
							options.add(new UxCompletionOption(column.getName(), caption, captionEx));
						}
					}
				}
				return true;
			});
		}
		catch (UxBuilderSchemaServiceException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] completion schema error", ex);
		}
	}

	/**
	 * The engine applies the request's permissions, the 1000-name limit and the input itself. The
	 * later filter step then checks the same input against these labels again.
	 */
	private void completeForLoadedSchemas(UxQueryContext context, List<UxCompletionOption> options) {
		final int limit = 1000 ;

		OlapEngineComponent engine = context.getOlapEngineComponent();

		OlapRuntimeContext rContext = context.asRuntimeContext();
		OlapEngineRequestContext engineRequestContext = context.getOlapEngineRequestContext();
		OlapRoleApplicationPermissions appPerms = engineRequestContext.getApplicationPermissions();
		IOlapSchemasPermission schemasPerms = engineRequestContext.getSchemasPermissions();

		CdTruncatedList<String> names = engine.getAllAuthorizedSchemaNames(rContext, appPerms, schemasPerms, limit, input);

		for (String name : names) {
			options.add(new UxCompletionOption(name));
		}
	}

}
